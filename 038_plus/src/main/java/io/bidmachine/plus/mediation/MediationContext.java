package io.bidmachine.plus.mediation;

import io.bidmachine.plus.log.Logger;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the config store, logger and state flow handed to mediation components.
 */
public final class MediationContext {

    @NotNull
    public final StateFlow state;

    @NotNull
    public final SetStore config;

    @NotNull
    public final Logger logger;

    public MediationContext(
            @NotNull SetStore config,
            @NotNull Logger logger,
            @NotNull StateFlow state
    ) {
        this.config = config;
        this.logger = logger;
        this.state = state;
    }
}
