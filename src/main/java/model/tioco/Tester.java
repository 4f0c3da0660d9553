package model.tioco;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import model.zonegraph.DelayActionPair;
import model.zonegraph.Edge;
import model.zonegraph.Testable;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.IAction;

import view.GraphView;

/**
 * Performs TIOCO checks on the implementation and specification. The latter will be updated so that it mirrors the behavior of the former.
 */
public class Tester {

    /**
     * Ids for the implementation are only reported when this is a GraphView.
     */
    private Testable runImpl;
    private Run runSpec;
    /**
     * Sticky verdict: once false, it stays false until fullReset().
     */
    private boolean tiocoHolds = true;

    /**
     * Every query returns a neutral value while either model is missing.
     */
    private boolean notReady() {
        return runImpl == null || runSpec == null;
    }

    /**
     * Unlike fullReset(), this keeps the verdict and calls reset() rather than fullReset() on the
     * specification run.
     */
    public void reset() {
        if (notReady()) return;

        runImpl.reset();
        runSpec.reset();
    }

    public void fullReset() {
        // The verdict is cleared even when a model is missing.
        tiocoHolds = true;
        if (notReady()) return;

        runImpl.reset();
        runSpec.fullReset();
    }

    public Set<IAction> getAllowedInputs() {
        if (notReady()) return Collections.emptySet();

        return runSpec.getAllowedActions();
    }

    public Collection<DelayActionPair> getOutputSetImpl() {
        if (notReady()) return Collections.emptyList();

        return runImpl.getOutputSet();
    }

    public Collection<DelayActionPair> getOutputSetSpec() {
        if (notReady()) return Collections.emptyList();

        return runSpec.getOutputSet();
    }

    public void handleTraceElement(IAction action) {
        if (notReady()) return;

        // The same element is fed to both runs, implementation first.
        runImpl.handleTraceElement(action);
        runSpec.handleTraceElement(action);
    }

    public void handleTraceElement(int delay) {
        if (notReady()) return;

        runImpl.handleTraceElement(delay);
        runSpec.handleTraceElement(delay);
    }

    public void handleNextStep(NextStep nextStep) {
        if (nextStep == null || notReady()) return;

        if (nextStep.isReset()) {
            reset();
        } else if (nextStep.isAction()) {
            handleTraceElement(nextStep.getAction());
        } else {
            // Only the lower endpoint of a delay range is applied. For example, a range of [2,5]
            // advances both runs by 2.
            handleTraceElement(nextStep.getDelay().lowerEndpoint());
        }
    }

    public boolean holdsTioco() {
        // A missing model is reported as conforming.
        if (notReady()) return true;

        // Once the verdict is false it is not recomputed, so later outputs cannot restore it.
        if (tiocoHolds) {
            tiocoHolds = Tioco.holds(getOutputSetImpl(), getOutputSetSpec());
        }

        return tiocoHolds;
    }

    /**
     * Sets a new {@link ZoneGraph} object as {@link #runImpl} and {@link #fullReset resets the state}.
     */
    public void setImplementation(ZoneGraph zg) {
        // A fresh Run discards all state of the previous one.
        runImpl = zg == null ? null : new Run(zg);
        fullReset();
    }

    /**
     * Sets a new {@link ZoneGraph} object as {@link #runSpec} and {@link #fullReset resets the state}.
     */
    public void setSpecification(ZoneGraph zg) {
        runSpec = zg == null ? null : new Run(zg);
        fullReset();
    }

    /**
     * Gives the test runner towards the specification to calculate its {@link Zone #getId ids} of the {@link Zone Zones} that represent the current state of the
     * specification.
     *
     * @return the ids of the Zones which represent the current state
     */
    public Set<Integer> getCurrentStateIdsSpec() {
        if (notReady()) return Collections.emptySet();

        return runSpec.getCurrentStateIds();
    }

    /**
     * Gives the test runner towards the implementation to calculate its {@link Zone #getId ids} of the {@link Zone Zones} that represent the current state of the
     * implementation.
     *
     * @return the ids of the Zones which represent the current state
     */
    public Set<Integer> getCurrentStateIdsImpl() {
        if (notReady() || !(runImpl instanceof GraphView)) return Collections.emptySet();
        return ((GraphView) runImpl).getCurrentStateIds();
    }

    /**
     * Returns null while no specification is loaded.
     */
    public Run getSpec() {
        return runSpec;
    }

    public List<ZoneDBMPair> getCurrentStates() {
        if (notReady()) return Collections.emptyList();
        return runSpec.getCurrentStates();
    }

    public Set<Edge> getMarkedTransitionsSpec() {
        if (notReady()) return Collections.emptySet();
        return runSpec.getVisitedTransitions();
    }

}
