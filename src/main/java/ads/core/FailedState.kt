/*
 * FailedState holds a failed initialization's error; equality and hash use only that error, so
 * equal errors give equal states.
 */
package ads.core

import io.bidmachine.plus.BidMachineError

class FailedState(
  val error: BidMachineError
) : InitializationState() {
  override fun toString() = "Failed(error=$error)"
  override fun hashCode() = error.hashCode()
  override fun equals(other: Any?) = when {
    this === other -> true
    other !is FailedState -> false
    error != other.error -> false
    else -> true
  }
}
