package io.bidmachine.plus.mediation

/** Receives a list of round results. */
internal interface ResultSink {
    /**
     * Receives the results as one list.
     */
    suspend fun consume(results: List<RoundResult2>)
}
