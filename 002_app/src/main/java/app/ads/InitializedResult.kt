/*
 * Wraps an InitializationConfig as a LoadResult, printed as Initialized(config=...).
 */
package app.ads

import io.bidmachine.plus.InitializationConfig

public data class InitializedResult(val config: InitializationConfig) : LoadResult() {
  override fun toString(): String = "Initialized(config=$config)"
}
