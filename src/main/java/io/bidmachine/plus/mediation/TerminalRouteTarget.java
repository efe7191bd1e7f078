/*
 * Route target holding one Terminal, the variant RouteTargetParser produces for terminal values.
 * Equality and hash depend only on the terminal, compared by identity, so two instances wrapping
 * the same constant are equal. toString and describeTerminal render the same text.
 */
package io.bidmachine.plus.mediation;

public final class TerminalRouteTarget implements DefaultsHolder {
    public final Terminal terminal;

    public TerminalRouteTarget(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public String toString() {
        return "TerminalValue(value=" + this.terminal + ")";
    }

    public static String describeTerminal(Terminal terminal) {
        return "TerminalValue(value=" + terminal + ")";
    }

    @Override
    public int hashCode() {
        return this.terminal.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        Terminal terminal = this.terminal;
        if (this != other) {
            if (other instanceof TerminalRouteTarget) {
                if (terminal == ((TerminalRouteTarget)other).terminal) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
