package io.bidmachine.plus.unity;

import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.unity.BannerAdPlacer;
import io.bidmachine.plus.internal.unity.di.BannerComponent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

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
     * @param coroutineContext the coroutine context of the banner ad placer's scope.
     */
    public BannerComponentImpl(
            final CoroutineContext coroutineContext
    ) {
        // The lazy lambda reads this field, so it must be assigned before the placer is first
        // requested.
        this.coroutineContext = coroutineContext;
        // Placer gets a scope on this context and the main dispatcher
        placer = LazyKt.lazy(() ->
                new BannerAdPlacer(new DefaultCoroutineScoped(this.coroutineContext), Dispatchers.getMain())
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
