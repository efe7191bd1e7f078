/*
 * Gives the rewarded ad object type its behaviour entirely from BaseAdPresenter; the constructor
 * only forwards its arguments.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.mediation.AdMediator;

public final class RewardedAdObjectImpl extends BaseAdPresenter implements RewardedAdObject {

    public RewardedAdObjectImpl(
            CoroutineScoped scoped,
            TagLogger logger,
            AdMediator mediator,
            DefaultAdExtras extras,
            AdListenable listeners,
            FullscreenStateController stateController,
            LifecycleEventDispatcher lifecycleEventDispatcher,
            AdPresenterAPI presenter
    ) {
        // AdObjectFactoryImpl builds the presenter with this same state controller and event
        // dispatcher, so the base class and the presenter work on one state and one listener path.
        super(scoped,
                logger,
                mediator,
                extras,
                listeners,
                stateController,
                lifecycleEventDispatcher,
                presenter
        );
    }
}
