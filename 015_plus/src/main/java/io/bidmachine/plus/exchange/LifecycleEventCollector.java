package io.bidmachine.plus.exchange;

import androidx.annotation.NonNull;

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow collector that records each lifecycle event in the controller's state holder before handing
 * it to the dispatcher.
 */
public final class LifecycleEventCollector implements FlowCollector {

    public final DorraLinManager manager;

    /**
     * @param manager логика работы с жизненным циклом рекламного объекта.
     */
    public LifecycleEventCollector(@NonNull DorraLinManager manager) {
        this.manager = manager;
    }

    /**
     * Получение эвента жизненного цикла. Сохраняем состояние во внутреннее хранилище и отправляем
     * его в диспатчер.
     *
     * @param value           update жизненного цикла рекламного компонента.
     * @param continuation    вспомогательный объект.
     */
    @Override
    public Object emit(Object value, Continuation continuation) {
        LifecycleEvent data = (LifecycleEvent) value;
        // Stored before dispatch so listeners reacting to the event already see the matching
        // state.
        manager.controller.stateHolder.set(data);
        Object dispatch = manager.dispatcher.dispatch(data, continuation);
        // A suspended dispatch must return the suspension marker unchanged so the coroutine
        // machinery resumes this collector later.
        if (dispatch == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return dispatch;
        return Unit.INSTANCE;
    }

}
