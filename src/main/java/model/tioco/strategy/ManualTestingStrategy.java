package model.tioco.strategy;

import java.util.Optional;

import model.tioco.NextStep;
import model.tioco.Tester;
import model.zonegraph.action.IAction;

/**
 * Forwards trace elements straight to the tester and never proposes steps.
 */
public class ManualTestingStrategy implements TestingStrategy {

    private Tester tester;

    /**
     * Constructs a new instance of the {@link ManualTestingStrategy}.
     *
     * @param tester The tester to use for testing
     */
    public ManualTestingStrategy(Tester tester) {
        this.tester = tester;
    }

    /**
     * Forwards the given {@link IAction} to the {@link Tester}.
     *
     * @param action the action
     */
    @Override
    public void handleTraceElement(IAction action) {
        tester.handleTraceElement(action);
    }

    /**
     * Forwards the given delay to the {@link Tester}.
     *
     * @param delay the delay
     */
    @Override
    public void handleTraceElement(int delay) {
        tester.handleTraceElement(delay);
    }

    @Override
    public Optional<NextStep> nextStep() {
        // The supervisor's nextStep() must not be used in manual mode.
        throw new UnsupportedOperationException();
    }

    /**
     * Holds no state of its own; the supervisor resets the tester.
     */
    @Override
    public void reset() {
    }
}
