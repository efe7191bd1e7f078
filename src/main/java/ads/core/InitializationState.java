package ads.core;

/**
 * Base type of the SDK initialization states.
 */
public abstract class InitializationState {
}
