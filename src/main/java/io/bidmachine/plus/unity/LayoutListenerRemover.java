/*
 * Callback that detaches a GlobalLayoutContinuation from a view's tree observer without waiting
 * for layout to run, so that listener cannot fire afterwards.
 */
package io.bidmachine.plus.unity;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LayoutListenerRemover implements Function1 {
    public final GlobalLayoutContinuation listener;
    public final View view;

    public LayoutListenerRemover(BannerView view, GlobalLayoutContinuation layoutContinuation) {
        this.view = view;
        this.listener = layoutContinuation;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        ViewTreeObserver viewTreeObserver;
        if ((viewTreeObserver = this.view.getViewTreeObserver()) != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(this.listener);
        }
        return Unit.INSTANCE;
    }
}
