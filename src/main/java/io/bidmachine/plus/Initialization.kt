package io.bidmachine.plus

/**
 * Chooses where ads come from: the exchange SDK, or the in-house mediation.
 */
enum class IntegrationType {
    Exchange,
    Mediation,
}

data class InitializationConfig @JvmOverloads constructor(
    val integrationType: IntegrationType = IntegrationType.Exchange,
    val loggingEnabled: Boolean = false,
    val testModeEnabled: Boolean = false,
    val endpointUrl: String? = null,
    val mediator: String? = null,
)

/**
 * Outcome of a successful initialization.
 */
class InitializationStatus {
    override fun toString(): String = "InitializationStatus"
}

/**
 * As a fun interface, Kotlin callers can pass a lambda, as the example's start does.
 */
fun interface InitializationCallback {
    fun onInitialized(status: InitializationStatus?, error: BidMachineError?)
}
