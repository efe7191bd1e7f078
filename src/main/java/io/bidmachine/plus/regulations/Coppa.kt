/*
 * Maps COPPA status to integer codes, with -1 for unknown.
 */
package io.bidmachine.plus.regulations

public enum class Coppa(public val code: Int) {
    Unknown(-1),
    No(0),
    Yes(1);

    public companion object
}
