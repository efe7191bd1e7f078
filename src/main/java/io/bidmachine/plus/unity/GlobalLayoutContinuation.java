/*
 * One-shot layout listener that resumes a waiting coroutine with the view's width and height once
 * a global layout pass has happened.
 */
package io.bidmachine.plus.unity;

import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class GlobalLayoutContinuation implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CancellableContinuationImpl continuation;
    public final View view;

    public GlobalLayoutContinuation(BannerView view, CancellableContinuationImpl cancellableContinuationImpl) {
        this.view = view;
        this.continuation = cancellableContinuationImpl;
    }

    public final void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver;
        // Unregistering first keeps later layout passes from resuming the same continuation again,
        // and the observer is null-checked before use.
        if ((viewTreeObserver = this.view.getViewTreeObserver()) != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
        Result.Companion companion = Result.Companion;
        this.continuation.resumeWith(new Size(this.view.getWidth(), this.view.getHeight()));
    }
}
