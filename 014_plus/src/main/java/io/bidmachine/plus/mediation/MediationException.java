package io.bidmachine.plus.mediation;

public final class MediationException extends Throwable {

    public final int code;

    /** Bit 2 of {@code defaults} drops the message, bit 4 drops the cause. */
    public MediationException(
            int code,
            String message,
            Throwable cause,
            int defaults
    ) {
        // Example: defaults 6 drops both message and cause, keeping only the code.
        super((defaults & 2) != 0 ? null : message, (defaults & 4) != 0 ? null : cause);
        this.code = code;
    }
}
