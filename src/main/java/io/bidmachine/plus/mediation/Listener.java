/*
 * Declares a single check of whether a given Android View is visible.
 */
package io.bidmachine.plus.mediation;

import android.view.View;

public interface Listener {

    boolean isVisible(View view);
}
