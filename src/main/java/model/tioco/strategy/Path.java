package model.tioco.strategy;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import model.tioco.NextStep;
import model.zonegraph.Edge;

/**
 * A path contains multiple {@link NextStep}s.
 * It wraps a {@link LinkedList} internally.
 */
class Path {

    /**
     * The current branch of the recently taken path.
     * It is used to access any chosen edge of the graph and to reconstruct an already taken path.
     */
    private final LinkedList<NextStep> steps;
    /**
     * Null unless set; only paths pushed as branches receive it, and clear() resets it to null.
     */
    private Collection<Edge> reachableTransitions;

    /**
     * Creates an empty path.
     */
    public Path() {
        steps = new LinkedList<>();
    }

    /**
     * Creates a path whose {@link #steps} are initialised with a copy of the {@link #steps} of the given path.
     *
     * @param other the path containing the initial edges
     */
    public Path(Path other) {
        // Copies the list only. The NextStep objects are shared, and reachableTransitions is not
        // copied.
        steps = new LinkedList<>();
        steps.addAll(other.steps);
    }

    /**
     * Returns the {@link Edge} that was taken last in this branch.
     *
     * @apiNote Assumes that {@link #steps} contains at least one non-null value.
     * @return the {@link Edge} that was last taken in this branch
     */
    public Edge getTransition() {
        // Throws NoSuchElementException on an empty path.
        return steps.getLast().getTransition();
    }

    /**
     * Creates a path consisting of the provided {@link NextStep}s.
     * @param elems the NextSteps which make up this path
     */
    public Path(final List<NextStep> elems) {
        steps = new LinkedList<>();
        steps.addAll(elems);
    }

    /**
     * Appends a given NextStep to this path.
     * @param step the next step to append to the path
     * @return true
     */
    public boolean add(NextStep step) {
        return steps.add(step);
    }

    /**
     * Gets the nextstep at the given position in this path. If the position is larger than the size of this path, an empty optional will be returned.
     * @param index the index of the next step to return
     * @return an optional containing the selected next step, or an empty optional
     */
    public Optional<NextStep> get(int index) {
        // A negative index passes this check and makes get() throw IndexOutOfBoundsException.
        if (index < steps.size()) {
            return Optional.of(steps.get(index));
        }
        return Optional.empty();
    }

    /**
     * Clears all the steps from this path and removes any reachable transitions.
     * The path is now empty.
     */
    public void clear() {
        steps.clear();
        reachableTransitions = null;
    }

    /**
     * Checks if this path is empty.
     *
     * @return true if this path is empty, false if it is not
     */
    public boolean isEmpty() {
        return steps.isEmpty();
    }

    @Override
    public String toString() {
        return steps.toString();
    }

    /**
     * Gets the collection of reachable transitions from this path.
     *
     * @return the collection of reachable transitions
     */
    public Collection<Edge> getReachableTransitions() {
        return reachableTransitions;
    }

    /**
     * Sets the collection of reachable transitions from this path to a given collection.
     *
     * @param reachableTransitions the collection of reachable transitions
     */
    public void setReachableTransitions(Collection<Edge> reachableTransitions) {
        this.reachableTransitions = reachableTransitions;
    }
}
