/*
 * InitializedState records the config of a successful initialization; equality and hash depend
 * only on that config, so equal configs compare equal.
 */
package ads.core

import io.bidmachine.plus.InitializationConfig

class InitializedState(
  val config: InitializationConfig
) : InitializationState() {
  override fun toString() = "Initialized(config=$config)"
  override fun hashCode() = config.hashCode()
  override fun equals(other: Any?) = when {
    this === other -> true
    other !is InitializedState -> false
    config != other.config -> false
    else -> true
  }
}
