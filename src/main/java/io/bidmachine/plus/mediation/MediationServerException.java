/*
 * Throwable carrying an int code. Mask bit 2 replaces the message with null and bit 4 replaces the
 * cause, so mask 6 clears both.
 */
package io.bidmachine.plus.mediation;

public final class MediationServerException extends Throwable {

    public final int code;

    public MediationServerException(int code, String message, Throwable cause, int mask) {
        super((mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : cause);
        this.code = code;
    }
}
