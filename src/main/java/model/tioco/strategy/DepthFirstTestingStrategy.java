package model.tioco.strategy;

import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import model.tioco.NextStep;
import model.tioco.Ranges;
import model.tioco.Run;
import model.tioco.Tester;
import model.tioco.ZoneDBMPair;
import model.zonegraph.DBM;
import model.zonegraph.DelayActionPair;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.action.IAction;

/**
 * Explores specification transitions not yet visited, taking the first candidate. The other
 * candidates are stored with a copy of the path leading to them, and a stored path is later
 * replayed after a reset step.
 */
public class DepthFirstTestingStrategy implements TestingStrategy {

    private Tester tester;
    private Path currentPath;
    private final Deque<Path> stack;
    /**
     * True while replaying currentPath step by step from index.
     */
    private boolean following;
    /**
     * Set once the stack runs out; stays set until reset().
     */
    private boolean finished;
    private int index;

    /**
     * Creates a new DepthFirstTestingStrategy object with the provided tester.
     *
     * @param tester the tester to be used with the testing strategy
     */
    public DepthFirstTestingStrategy(Tester tester) {
        this.tester = tester;
        this.currentPath = new Path();
        this.stack = new LinkedList<>();
        reset();
    }

    /**
     * Throws an UnsupportedOperationException. This method should not be used.
     */
    @Override
    public void handleTraceElement(IAction action) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an UnsupportedOperationException. This method should not be used.
     */
    @Override
    public void handleTraceElement(int delay) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<NextStep> nextStep() {
        if (finished) {
            return Optional.empty();
        }

        if (following) {
            // Replays the stored path one step per call. Past its end, exploration continues from
            // the reached state.
            Optional<NextStep> nextStep = currentPath.get(index);
            index++;

            if (nextStep.isPresent()) {
                return nextStep;
            } else {
                following = false;
            }
        }

        // Only transitions not yet visited by the specification run count as candidates.
        Predicate<NextStep> notVisitedYet = step -> !tester.getSpec().getVisitedTransitions().contains(step.getTransition());
        List<NextStep> possibleTransitions = getPossibleNextSteps(tester.getCurrentStates()).stream()
                .filter(notVisitedYet)
                .collect(Collectors.toList());

        Optional<NextStep> nextStep;
        if (possibleTransitions.isEmpty()) {
            // Dead end: resume from a stored branch, or finish.
            nextStep = popNextPathFromStack();
        } else {
            nextStep = Optional.of(possibleTransitions.remove(0));

            if (!possibleTransitions.isEmpty()) {
                // The copy is taken before the chosen step is appended. Replaying it therefore
                // reaches the state where the alternatives are enabled.
                Path path = new Path(currentPath); // clones the path
                List<Edge> transitions = possibleTransitions.stream().map(NextStep::getTransition).collect(Collectors.toList());
                path.setReachableTransitions(transitions);
                stack.addFirst(path);
            }

            // A transition leaving the initial zone (same instance) needs no earlier steps to be
            // reached, so the path restarts here.
            if (!currentPath.isEmpty() && nextStep.get().getTransition().getSource() == tester.getSpec().getInitialZone()) {
                currentPath.clear();
            }

            currentPath.add(nextStep.get());
        }

        return nextStep;
    }

    /**
     * Prints debug information about the current state of the testing strategy.
     * @param nextStep the next step to be printed, or an empty optional if no next step is available
     */
    private void printDebugInfo(Optional<NextStep> nextStep) {
        System.out.println("Following: " + following);
        System.out.println("Current Path: " + currentPath);
        System.out.println("Index: " + index);
        System.out.println("Stack: " + stack);
        System.out.println("Finished: " + finished);
        System.out.println("Next Step: " + (nextStep.isPresent() ? nextStep.get() : "null"));
        System.out.println();
        System.out.println();
    }

    /**
     * Takes the next Path of the stack and follows it from the beginning.
     *
     * @return a NextStep to reset the state and go down this Path OR {@code empty} if no more branches to follow
     */
    private Optional<NextStep> popNextPathFromStack() {
        // Skips stored paths whose alternatives have all been visited in the meantime.
        do {
            currentPath = stack.pollFirst();
        } while (currentPath != null && tester.getSpec().getVisitedTransitions()
                .containsAll(currentPath.getReachableTransitions()));

        if (currentPath == null) {
            finished = true;
            return Optional.empty();
        }

        following = true;
        index = 0;
        // The reset step is returned first; the stored path is replayed from index 0 on the
        // following calls.
        return Optional.of(new NextStep()); // takes reset, it's easier for following the new path
    }

    /**
     * Gets a collection of possible next steps from the given collection of ZoneDBMPairs
     * @param currentStates the current states of the timed automaton
     * @return a collection of possible next steps
     */
    static Collection<NextStep> getPossibleNextSteps(Collection<ZoneDBMPair> currentStates) {
        List<NextStep> nextSteps = new ArrayList<>();
        for (ZoneDBMPair state : currentStates) {
            // Counts the steps already collected so the fallback below is decided per state.
            int stepsOfOtherStates = nextSteps.size();
            ZoneDBMPair stateExpanded = expandClockEvaluationWithoutEpsilon(state);
            getPossibleNextSteps(nextSteps, stateExpanded);
            stateExpanded = Run.expandClockEvaluation(state);
            // The fully expanded state is used only when the plain delay expansion yields no step
            // for this state.
            if (nextSteps.size() == stepsOfOtherStates) {
                getPossibleNextSteps(nextSteps, stateExpanded);
            }
        }
        return nextSteps;
    }

    /**
     * Gets a list of possible next steps from the given state
     * @param nextSteps the list of next steps to be updated
     * @param state the state of the timed automaton to get the possible next steps from
     */
    private static void getPossibleNextSteps(List<NextStep> nextSteps, ZoneDBMPair state) {
        for (Edge t : state.zone.getOutgoingTransitions()) {
            // Self-loops are skipped.
            if (t.getTarget() == state.zone) {
                continue;
            }

            Optional<Range<Integer>> interval = Run.getTimeInterval(state.dbm, t, state.zone.getClocks());
            // A transition is offered only when some time interval enables it; that interval is
            // reduced with Ranges.reduceToLowerBound.
            if (interval.isPresent()) {
                nextSteps.add(new NextStep(t, new DelayActionPair(Ranges.reduceToLowerBound(interval.get()), t.getAction())));
            }
        }
    }

    /**
     * Expands the given state's clock evaluation without an epsilon value.
     *
     * @param state the state to be expanded
     * @return the expanded state
     */
    private static ZoneDBMPair expandClockEvaluationWithoutEpsilon(ZoneDBMPair state) {
        Zone zone = state.zone;
        // Works on a clone so the given state's DBM stays untouched. up() lets clocks grow, and
        // the intersection keeps the result inside the zone.
        DBM dbm = state.dbm.clone();
        dbm.up();
        dbm.and(zone.getDBM());
        return new ZoneDBMPair(zone, dbm);
    }

    /**
     * Resets the testing strategy to its initial state.
     */
    @Override
    public void reset() {
        // index is not cleared here; popNextPathFromStack sets it before replaying.
        this.following = false;
        this.finished = false;
        this.currentPath = new Path();
        stack.clear();
        tester.fullReset();
    }

    /**
     * Checks if the testing strategy has finished.
     * @return a boolean indicating if the testing strategy has finished
     */
    public boolean isFinished() {
        return finished;
    }
}
