/*
 * Contract for objects that report a name and whether they are active.
 */
package io.bidmachine.plus.mediation;

public interface Describable {
    String getName();

    boolean isActive();

}
