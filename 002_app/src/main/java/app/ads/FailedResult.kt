/*
 * Wraps a BidMachineError as a LoadResult, printed as Failed(error=...).
 */
package app.ads

import io.bidmachine.plus.BidMachineError

public data class FailedResult(val error: BidMachineError) : LoadResult() {
  override fun toString(): String = "Failed(error=$error)"
}
