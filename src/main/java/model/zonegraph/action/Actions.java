/*
 * Holds shared action constants for special outputs, silent delay and the internal τ step, and
 * turns text into actions.
 */
package model.zonegraph.action;

import java.util.Arrays;
import java.util.List;

public abstract class Actions {

    public static final PlainAction SAFE_DELTA = new PlainAction("δ_S");

    public static final PlainAction ENFORCED_DELTA = new PlainAction("δ_E");

    public static final PlainAction PHI = new PlainAction("φ");

    // For signaling a silent delay
    public static final PlainAction EPSILON = new PlainAction("ε");

    public static final Tau TAU = new Tau();

    public static List<PlainAction> getSpecialOutputSymbols() {
        return Arrays.asList(ENFORCED_DELTA, EPSILON, PHI, SAFE_DELTA);
    }

    public static IAction fromString(String str) {
        // The τ symbol maps to the single TAU instance. Any other text must end in "!" or "?", or
        // CustomAction rejects it.
        if (str.equalsIgnoreCase(Tau.SYMBOL)) {
            return TAU;
        } else {
            return new CustomAction(str);
        }
    }
}
