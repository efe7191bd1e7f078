/*
 * Maps GDPR applicability to integer codes, with -1 for unknown.
 */
package io.bidmachine.plus.regulations

public enum class Gdpr(public val code: Int) {
    Unknown(-1),
    DoesNotApply(0),
    Applies(1);

    public companion object
}
