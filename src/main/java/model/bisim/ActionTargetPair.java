/*
 * Pairs an edge's action with its target zone so that a zone's successors can be kept in a set.
 * Two pairs are equal when their actions are equal and their targets are the same zone object, and
 * hashing by the action alone stays consistent with that.
 */
package model.bisim;

import model.zonegraph.Zone;
import model.zonegraph.action.IAction;

public class ActionTargetPair {

    public final IAction action;
    public final Zone target;

    public ActionTargetPair(IAction action, Zone target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActionTargetPair) {
            ActionTargetPair other = (ActionTargetPair) obj;
            return target == other.target && action.equals(other.action);
        }
        return false;
    }

    @Override
    public String toString() {
        return "(" + action + ", " + target + ")";
    }
}
