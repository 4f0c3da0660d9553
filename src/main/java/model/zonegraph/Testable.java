package model.zonegraph;

import java.util.Collection;

import model.zonegraph.action.IAction;

/**
 * Fed an observed trace one element at a time; actions and integer delays arrive through separate
 * overloads.
 */
public interface Testable {
    /**
     * Perform an action that has been executed in the tested system
     *
     * @param action An action symbol
     */
    void handleTraceElement(IAction action);

    /**
     * Perform a delay of d time units
     *
     * @param d Delay interval
     */
    void handleTraceElement(int d);

    Collection<DelayActionPair> getOutputSet();

    void reset();
}
