/*
 * Function object that passes each key to ValueTypeParser.fromValue.
 */
package io.bidmachine.plus.mediation

internal class TreeStatusDecodeReference(private val receiver: Any) : (Any?) -> Any? {
    override fun invoke(key: Any?): Any? = ValueTypeParser.fromValue(key)
}
