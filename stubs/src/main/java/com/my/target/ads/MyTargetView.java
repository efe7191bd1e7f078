// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: a banner view
// that loads through SlotRequest and reports its show once the loaded ad is attached to a window
// (at once when it already is); performClick reports a click on a loaded ad.
package com.my.target.ads;

import android.content.Context;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends View {

    private final CustomParams customParams = new CustomParams();
    private MyTargetViewListener listener;
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** This stand-in loads one ad per load call and never refreshes, so there is nothing to switch. */
    public void setRefreshAd(boolean refreshAd) {
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        loadFromBid(null);
    }

    public void loadFromBid(String bidId) {
        SlotRequest.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            IAdLoadingError error = SlotRequest.check(slotId, bidId);
            loaded = error == null;
            shown = false;
            if (!loaded) {
                listener.onNoAd(error, this);
                return;
            }
            listener.onLoad(this);
            if (isAttachedToWindow()) {
                reportShow();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShow();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && listener != null) {
            listener.onClick(this);
            return true;
        }
        return handled;
    }

    private void reportShow() {
        if (loaded && !shown && listener != null) {
            shown = true;
            listener.onShow(this);
        }
    }

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }
}
