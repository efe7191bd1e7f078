package io.bidmachine.plus.mediation

/** Function reference to [EnumParser.decode], turning a raw value into a stop-conditions mode. */
class ModeDecodeReference(private val receiver: Any?) : (Any?) -> Any? {
    /**
     * Throws ClassCastException if the receiver is not an EnumParser.
     */
    override fun invoke(p1: Any?): Any? = (receiver as ModeParser).parse(p1)
}
