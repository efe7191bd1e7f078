package io.bidmachine.plus.mediation

/**
 * Why an auction gave no fill: nothing filled, it was cancelled, or it failed.
 */
enum class FailureReason {
    NoFill,
    Canceled,
    /**
     * A failed tree request always maps to Error, carrying its cause.
     */
    Error,
}
