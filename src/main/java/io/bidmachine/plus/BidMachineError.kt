package io.bidmachine.plus

/**
 * Error the SDK reports to callbacks and listeners; [code] tells its kind.
 */
open class BidMachineError @JvmOverloads constructor(
    val code: Int = 0,
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {

    /**
     * The cause is not printed.
     */
    override fun toString(): String = "BidMachineError(code=$code, message=$message)"
}

/**
 * A BidMachineError is returned as it is. Anything else is wrapped with code 0 and its message, or
 * its toString when the message is null.
 */
fun Throwable.toBidMachineError(): BidMachineError =
    this as? BidMachineError ?: BidMachineError(message = message ?: toString(), cause = this)
