/*
 * Concrete RecordBase subclass that declares no members of its own.
 */
package io.bidmachine.plus.mediation;

public final class DefaultRecord extends RecordBase {}
