/*
 * Chooses test steps at random from the steps the specification's current states allow, as
 * computed by DepthFirstTestingStrategy.getPossibleNextSteps. When no step is possible it returns
 * a reset step. For a step that is not an epsilon action, it narrows the delay range with
 * Ranges.pickRandomElement. If that range excludes zero, it queues a zero-delay step on the same
 * transition, and the next call returns that step before drawing again.
 */
package model.tioco.strategy;

import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Optional;

import model.tioco.NextStep;
import model.tioco.Ranges;
import model.tioco.Tester;
import model.zonegraph.DelayActionPair;
import model.zonegraph.action.IAction;

public class RandomTestingStrategy implements TestingStrategy {

    private Tester tester;
    /**
     * Holds at most one queued step; it is emptied as soon as it is returned.
     */
    private Optional<NextStep> stack;

    /**
     * Constructs a RandomTestingStrategy object with the given tester.
     *
     * @param tester the tester to use
     */
    public RandomTestingStrategy(Tester tester) {
        this.tester = tester;
        this.stack = Optional.empty();
    }

    @Override
    public void handleTraceElement(IAction action) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void handleTraceElement(int delay) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<NextStep> nextStep() {
        if (stack.isPresent()) {
            Optional<NextStep> nextStep = stack;
            stack = Optional.empty();
            return nextStep;
        }

        Collection<NextStep> nextSteps = DepthFirstTestingStrategy.getPossibleNextSteps(tester.getCurrentStates());
        // picks a random element of the collection
        Optional<NextStep> nextStep = nextSteps.stream().skip((int) (nextSteps.size() * Math.random())).findFirst();

        if (!nextStep.isPresent()) {
            // An empty collection makes skip(0) find nothing, so the test restarts from a reset
            // step.
            return Optional.of(new NextStep());
        }

        NextStep step = nextStep.get();
        if (step.isEpsilonAction()) {
            return nextStep;
        }

        Range<Integer> delay = Ranges.pickRandomElement(step.getDelay());
        // Example: a picked range [3,3] lacks 0, so the following call yields the same action with
        // delay [0,0].
        if (!delay.contains(0)) {
            stack = Optional.of(new NextStep(step.getTransition(),
                    new DelayActionPair(Range.singleton(0), step.getAction())));
        }

        return Optional.of(new NextStep(step.getTransition(), new DelayActionPair(delay, step.getAction())));
    }

    /**
     * Resets the stack and tester for this {@link RandomTestingStrategy}.
     */
    @Override
    public void reset() {
        this.stack = Optional.empty();
        // Also clears the tester's failed TIOCO verdict.
        tester.fullReset();
    }
}
