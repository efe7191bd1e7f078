/*
 * A Throwable with an int code. Bit 2 of mask nulls the message and bit 4 nulls the cause.
 */
package io.bidmachine.plus.mediation;

public final class MediationException extends Throwable {

    public final int code;

    public MediationException(int code, String message, Throwable cause, int mask) {
        super((mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : cause);
        this.code = code;
    }

}
