/*
 * Flow collector that copies the COPPA flag of each emitted Regulations.State into the Bidon SDK's
 * global regulation, as Yes for true and No for false, and returns without suspending.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.regulations.Regulations;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import org.bidon.sdk.BidonSdk;
import org.bidon.sdk.regulation.Coppa;

public final class CoppaStateCollector implements FlowCollector<Regulations.State> {

    public static final CoppaStateCollector INSTANCE = new CoppaStateCollector();

    @Override
    public Object emit(Regulations.State value, Continuation continuation) {
        BidonSdk.getRegulation().setCoppa(value.getCoppa() ? Coppa.Yes : Coppa.No);
        return Unit.INSTANCE;
    }
}
