/*
 * Event type that exposes one constant, defaultValue, set to RoundDeserializer.instance.
 */
package io.bidmachine.plus.mediation;

public interface MediationEvent {
    RoundDeserializer defaultValue = RoundDeserializer.instance;
}
