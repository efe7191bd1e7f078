/*
 * Common base for initialization states, which callers tell apart with instanceof checks.
 */
package app.ads;

public abstract class InitState {
}
