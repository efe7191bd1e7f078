package io.bidmachine.plus.mediation

// Runs sendRtbRequest with both arguments null and returns its result.
private class StateContinuation2(
    private val owner: RtbRepository,
) {
    suspend fun invokeSuspend(): Result<Any?> {
        // Both arguments are null here, and the result is passed back unchanged.
        return owner.sendRtbRequest(null, null)
    }
}
