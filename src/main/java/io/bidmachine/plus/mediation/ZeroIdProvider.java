/*
 * Shared singleton Describable whose getName returns a fixed constant and whose isActive is always
 * true.
 */
package io.bidmachine.plus.mediation;

public final class ZeroIdProvider implements Describable {
    public static final ZeroIdProvider INSTANCE = new ZeroIdProvider();

    @Override
    public String getName() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
