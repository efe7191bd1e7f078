/*
 * Supplies a banner ad placer built from a coroutine scope and dispatcher, creating it on the
 * first getPlacer call and returning the same instance afterwards.
 */
package io.bidmachine.plus.unity;

import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.unity.BannerAdPlacer;
import io.bidmachine.plus.internal.unity.di.BannerComponent;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineDispatcher;

public final class UnityBannerComponent implements BannerComponent {
    public final Lazy placerLazy;
    public final CoroutineDispatcher dispatcher;
    public final CoroutineScoped scope;

    public UnityBannerComponent(CoroutineScoped scope, CoroutineDispatcher dispatcher) {
        this.scope = scope;
        this.dispatcher = dispatcher;
        // The lambda reads scope and dispatcher only when first evaluated, and Kotlin's default
        // lazy is synchronized, so concurrent first calls still share one placer.
        this.placerLazy = LazyKt.lazy(() -> createPlacer(this));
    }

    public static final BannerAdPlacer createPlacer(UnityBannerComponent component) {
        return new BannerAdPlacer(component.scope, component.dispatcher);
    }

    @Override // io.bidmachine.plus.internal.unity.di.BannerComponent
    public final BannerAdPlacer getPlacer() {
        return (BannerAdPlacer) this.placerLazy.getValue();
    }
}
