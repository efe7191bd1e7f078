/*
 * Keeps the test-mode flag in a plain field that starts false until setTestMode changes it.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.adapter.SupportsTestMode;

public final class TestModeHolder implements SupportsTestMode {
    public boolean testMode;

    @Override
    public final boolean isTestMode() {
        return testMode;
    }

    @Override
    public final void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
