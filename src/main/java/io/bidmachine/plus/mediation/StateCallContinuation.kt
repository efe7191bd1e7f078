package io.bidmachine.plus.mediation

internal class StateCallContinuation(private val owner: RtbRepository) {
    var savedArgument: Any? = null
    var savedResult: Any? = null
    var resultLabel: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        savedResult = result
        // Setting the sign bit marks the label as resumed; the result is only stored, and
        // processing restarts with an empty list of adapters.
        resultLabel = resultLabel or Int.MIN_VALUE
        return owner.processAll(emptyList())
    }
}
