/*
 * Extends Destroyable within the mediation package and adds no members.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.Destroyable;

public interface MediationDestroyable extends Destroyable {
}
