package app.ads

/**
 * An initialization is running; callbacks that arrive now wait for its result.
 */
internal object InitializingState : InitState() {
    /**
     * This is the name shown when the state is logged.
     */
    override fun toString(): String = "Initializing"
}
