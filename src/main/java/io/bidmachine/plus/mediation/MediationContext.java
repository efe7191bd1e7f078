/*
 * Plain holder whose three final public fields are set once in the constructor. Components read
 * the fields directly, with no getters or copying.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.regulations.Regulation;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the adapter store, logger and regulation state handed to mediation components.
 */
public final class MediationContext {

    /**
     * Read its value to get the current Regulation. The same StateFlow reference is shared with
     * whoever created it.
     */
    @NotNull
    public final StateFlow<Regulation> state;

    @NotNull
    public final ExclusionStore config;

    @NotNull
    public final Logger logger;

    public MediationContext(
            @NotNull ExclusionStore config,
            @NotNull Logger logger,
            @NotNull StateFlow<Regulation> state
    ) {
        this.config = config;
        this.logger = logger;
        this.state = state;
    }
}
