package model.tioco.strategy;

import java.util.Optional;

import model.tioco.NextStep;
import model.zonegraph.action.IAction;

/**
 * Testing strategies are used to determine how to test the implementation.
 */
public interface TestingStrategy {

    /**
     * Processes a given action trace element. This method is called when a new action trace element is received.
     *
     * @param action the action trace element to be processed
     */
    void handleTraceElement(IAction action);

    /**
     * Processes a given delay trace element. This method is called when a new delay trace element is received.
     *
     * @param delay the delay trace element to be processed
     */
    void handleTraceElement(int delay);

    /**
     * Returns the next step to be taken in the testing process.
     *
     * @return an {@code Optional} containing the next step to be taken, or an empty {@code Optional} if there are no more steps to take
     */
    Optional<NextStep> nextStep();

    /**
     * Returns the strategy to its initial state. The depth-first and random strategies also
     * full-reset the tester; the manual one does nothing.
     */
    void reset();
}
