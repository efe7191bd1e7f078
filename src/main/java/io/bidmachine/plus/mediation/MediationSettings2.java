/*
 * Empty interface. AdLoaderFactory passes a value of this type into each AdUnitLoader as its event
 * sink.
 */
package io.bidmachine.plus.mediation;

public interface MediationSettings2 {
}
