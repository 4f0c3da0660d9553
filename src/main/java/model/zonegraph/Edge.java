/*
 * Represents a zone-graph transition from a source zone to a target zone, labelled with an action
 * and carrying the guard DBM and the clock resets that apply when it is taken. The guard and
 * resets can be replaced later through setters, but they do not take part in equality.
 */
package model.zonegraph;

import java.util.Objects;

import model.zonegraph.action.IAction;

public class Edge {

    private Zone source;
    private Zone target;
    private IAction action;
    private ClockResetSet resets;
    private DBM guard;

    public Edge(Zone source, Zone target, IAction action) {
        this.source = source;
        this.target = target;
        this.action = action;
        // The default guard is a fresh DBM sized by the source zone's clock map, so the source
        // must have its clocks set before this constructor runs.
        this.guard = new DBM(source.getClocks().size());
        this.resets = new ClockResetSet();
    }

    public Edge(Zone source, Zone target, IAction action, ClockResetSet resets, DBM guard) {
        this.source = source;
        this.target = target;
        this.action = action;
        this.resets = resets;
        this.guard = guard;
    }

    @Override
    public String toString() {
        return action.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Edge) {
            Edge other = (Edge) obj;
            // Two edges that differ only in guard or resets compare equal.
            return this.action.equals(other.action)
                    && this.source.equals(other.source)
                    && this.target.equals(other.target);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses source and action, a subset of what equals compares, so equal edges always
        // share a hash code.
        return Objects.hash(this.source, this.action);
    }

    public Zone getSource() {
        return source;
    }

    public void setSource(Zone source) {
        this.source = source;
    }

    public void setTarget(Zone target) {
        this.target = target;
    }

    public Zone getTarget() {
        return target;
    }

    public IAction getAction() {
        return action;
    }

    public ClockResetSet getResets() {
        return resets;
    }

    public void setResets(ClockResetSet resets) {
        this.resets = resets;
    }

    public DBM getGuard() {
        return guard;
    }

    public void setGuard(DBM guard) {
        this.guard = guard;
    }
}
