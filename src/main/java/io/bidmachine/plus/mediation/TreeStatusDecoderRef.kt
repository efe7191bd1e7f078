/*
 * Function object that delegates to TreeStatusDecoder, so it returns null when no status matches.
 */
package io.bidmachine.plus.mediation

internal object TreeStatusDecoderRef : (Any?) -> TreeStatus? {
    override fun invoke(value: Any?): TreeStatus? = TreeStatusDecoder.decode(value)
}
