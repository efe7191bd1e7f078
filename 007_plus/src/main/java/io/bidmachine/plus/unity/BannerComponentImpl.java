package io.bidmachine.plus.unity;

import io.bidmachine.plus.internal.unity.BannerAdPlacer;
import io.bidmachine.plus.internal.unity.di.BannerComponent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;

/**
 * Implementation of {@link BannerComponent} providing dependencies for banner ad management.
 * <p>
 * This class lazily initializes the {@link BannerAdPlacer} using the provided coroutine context.
 * </p>
 */
public final class BannerComponentImpl implements BannerComponent {

    public final CoroutineContext coroutineContext;
    /**
     * Holds a kotlin Lazy, so the placer is built once on the first getPlacer call and later calls
     * reuse the same instance.
     */
    public final Lazy placer;

    /**
     * Creates an instance of [BannerComponentImpl].
     *
     * @param coroutineContext the coroutine context passed to the banner ad placer.
     */
    public BannerComponentImpl(
            final CoroutineContext coroutineContext
    ) {
        // The lazy lambda reads this field, so it must be assigned before the placer is first
        // requested.
        this.coroutineContext = coroutineContext;
        // Placer is created with its default value for the second constructor argument
        placer = LazyKt.lazy(() ->
                new BannerAdPlacer(this.coroutineContext, null, 2, null)
        );
    }

    /**
     * Provides the banner ad placer.
     * <p>
     * The instance is lazily initialized when accessed for the first time.
     * </p>
     *
     * @return the [BannerAdPlacer] responsible for managing banner ad placement.
     */
    @Override
    public final BannerAdPlacer getPlacer() {
        return (BannerAdPlacer) placer.getValue();
    }

}
