package io.bidmachine.plus.mediation

/**
 * The handler of one kind of round, registered under [name] ("cpm", "rtb").
 */
internal interface Step {
    val name: String

    /**
     * The result is an AdapterInfo; routing takes on_fill only when it is a Fill, and any other
     * result counts as no fill.
     */
    suspend fun execute(round: Round, ctx: ExecutionContext): AdapterInfo
}
