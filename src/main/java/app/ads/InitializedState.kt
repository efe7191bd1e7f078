package app.ads

import io.bidmachine.plus.InitializationConfig

/**
 * Инициализация прошла успешно с указанным config.
 */
internal data class InitializedState(val config: InitializationConfig) : InitState() {
    /**
     * The full config is printed, so log lines include every config field.
     */
    override fun toString(): String = "Initialized(config=$config)"
}
