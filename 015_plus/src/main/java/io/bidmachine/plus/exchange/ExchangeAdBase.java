package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.AdRequest;
import io.bidmachine.IAd;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.Destroyable;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdStateful;

import kotlin.Pair;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Shared base for exchange controllers: holds the loaded ad and its request, exposes state, and
 * reports mediation win or loss for that request.
 */
public abstract class ExchangeAdBase implements AdWinLossNotifier, AdStateful, Destroyable {

    @Nullable
    public IAd ad = null;
    @Nullable
    public AdRequest adRequest = null;
    /**
     * The holder reads the ad lazily through this lambda, so it always sees the current field,
     * including null after destroy.
     */
    public final AdStateHolder stateHolder = new AdStateHolder(() -> ad);

    /**
     * Загрузка рекламы.
     *
     * @param activity активити от клиента.
     * @param data     данные для загрузки.
     * @return поток результатов загрузки.
     */
    @NonNull
    public abstract Flow loadAdFlow(@NonNull Activity activity,
                                    @Nullable String data
    );

    /**
     * Процесс загрузки рекламной единицы в SDK.
     *
     * @param context   контекст приложения.
     * @param data      данные для загрузки.
     * @param listener  канал для результатов выполнения.
     * @return {@link Pair} с результатом запуска.
     */
    @NonNull
    public abstract Pair startAuction(
            @NonNull Context context,
            @Nullable String data,
            @NonNull SendChannel listener
    );

    /**
     * @return динамическое состояние рекламы изменяемое в процессе жизненного цикла.
     */
    @NonNull
    @Override
    public final StateFlow<AdState> getStateFlow() {
        return stateHolder.getState();
    }

    @CallSuper
    @Override
    public void destroy() {
        // Both references are cleared even when already null, so calling destroy twice is
        // harmless; the Destroyed state is always set last.
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
        if (adRequest != null) {
            adRequest.destroy();
        }
        adRequest = null;
        stateHolder.set(AdState.Destroyed.INSTANCE);
    }

    @Override
    public final void notifyWin() {
        // Without a request, for example before loading or after destroy, win and loss reports are
        // dropped.
        if (adRequest != null) {
            adRequest.notifyMediationWin();
        }
    }

    @Override
    public final void notifyLoss(double price, @Nullable String auctionId) {
        if (adRequest != null) {
            // The library call takes auction id before price, the reverse of this method's
            // parameters.
            adRequest.notifyMediationLoss(auctionId, price);
        }
    }

}
