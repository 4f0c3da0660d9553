package model.tioco;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.NTA;

import java.io.File;
import java.util.Optional;

import model.tioco.strategy.DepthFirstTestingStrategy;
import model.tioco.strategy.ManualTestingStrategy;
import model.tioco.strategy.RandomTestingStrategy;
import model.tioco.strategy.TestingStrategy;
import model.zonegraph.ZoneGraph;
import model.zonegraph.ZoneGraphFactory;
import model.zonegraph.action.IAction;

/**
 * Manages the {@link TestingStrategy testing strategies}, provides the {@link #nextStep} and manages {@link Automaton Automata} as well as
 * {@link ZoneGraph ZoneGraphs} of the {@link #tioaImpl implementation} and the {@link #tioaSpec specification}.
 */
public class TestSupervisor {
    /**
     * The one tester shared by every strategy this supervisor creates. It is never replaced, so
     * strategies created later act on the same runs.
     */
    private final Tester tester;
    private TestingStrategy testingStrategy;
    /**
     * Holds the step handed out last. It is applied to the tester only on the following nextStep()
     * call.
     */
    private Optional<NextStep> nextStep;

    /**
     * Each of these four is empty while no usable file is loaded, or when the file holds no
     * automaton.
     */
    private Optional<Automaton> tioaImpl = Optional.empty();
    private Optional<Automaton> tioaSpec = Optional.empty();
    private Optional<ZoneGraph> zgImpl = Optional.empty();
    private Optional<ZoneGraph> zgSpec = Optional.empty();

    /**
     * Creates a new TestSupervisor and switches the current {@link TestingStrategy} to {@link ManualTestingStrategy}.
     */
    public TestSupervisor() {
        // The tester must exist before switchToManual(), because that calls reset(), which uses
        // the tester. testingStrategy is still null at that point, so reset() checks for null.
        tester = new Tester();
        nextStep = Optional.empty();
        switchToManual();
    }

    /**
     * Loads the implementation TIOA from the XML file located under the specified path.
     *
     * @param pathTIOA the path of the XML file which contains the implementation TIOA
     */
    public void loadImpl(String pathTIOA) {
        // A missing path or one not ending in ".xml" clears the implementation instead of failing.
        if(!checkFile(pathTIOA)) {
            setImpl(null);
        } else {
            setImpl(new NTA(pathTIOA));
        }
        // Clears any verdict, strategy state and pending step that were built against the previous
        // model.
        reset();
    }

    /**
     * Loads the given implementation {@link Automaton} as well as the {@link ZoneGraph} belonging to it.
     *
     * @param nta the TIOA containing the implementation
     */
    private void setImpl(NTA nta) {
        // Only the first automaton of the network is used; any others are ignored.
        if(nta == null || nta.getAutomata().isEmpty()) {
            tioaImpl = Optional.empty();
            zgImpl = Optional.empty();
            tester.setImplementation(null);
        } else {
            Automaton tioa = nta.getAutomata().get(0);
            tioaImpl = Optional.of(tioa);
            zgImpl = Optional.of(new ZoneGraphFactory().create(tioa));
            // setImplementation also full-resets the tester.
            tester.setImplementation(zgImpl.get());
        }
    }

    /**
     * Loads the specification TIOA from the XML file located under the specified path.
     *
     * @param pathTIOA the path of the XML file which contains the specification TIOA
     */
    public void loadSpec(String pathTIOA) {
        if(!checkFile(pathTIOA)) {
            setSpec(null);
        } else {
            setSpec(new NTA(pathTIOA));
        }
        reset();
    }

    /**
     * Loads the given specification {@link Automaton} as well as the {@link ZoneGraph} belonging to it.
     *
     * @param nta the TIOA containing the specification
     */
    private void setSpec(NTA nta) {
        if(nta == null || nta.getAutomata().isEmpty()) {
            tioaSpec = Optional.empty();
            zgSpec = Optional.empty();
            tester.setSpecification(null);
        } else {
            Automaton tioa = nta.getAutomata().get(0);
            tioaSpec = Optional.of(tioa);
            zgSpec = Optional.of(new ZoneGraphFactory().create(tioa));
            tester.setSpecification(zgSpec.get());
        }
    }

    /**
     * Check if the file at the specified {@code path} is a XML file (ends with ".xml").
     *
     * @param path the location of the file to check
     * @return {@code true} iff the following conditions hold
     *      <ul>
     *      <li>The {@code path} exists</li>
     *      <li>The {@code path} denotes a file</li>
     *      <li>The related file ends with ".xml"</li>
     *      </ul>
     *      {@code false} otherwise.
     */
    private static boolean checkFile(String path) {
        // lastIndexOf gives -1 when the name has no dot, so the whole name is compared.
        // "model.xml" and a bare "xml" both pass, while "A.XML" fails because the check is
        // case-sensitive.
        File file = new File(path);
        try {
            String name = file.getName();
            return file.isFile() && name.substring(name.lastIndexOf(".") + 1).equals("xml");
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Switches to the {@link ManualTestingStrategy}.
     */
    public void switchToManual() {
        // Resetting first clears the old strategy and drops its pending step before the strategy
        // is replaced.
        reset();
        testingStrategy = new ManualTestingStrategy(tester);
    }

    /**
     * Switches to the {@link DepthFirstTestingStrategy}.
     */
    public void switchToDepthFirst() {
        reset();
        testingStrategy = new DepthFirstTestingStrategy(tester);
    }

    /**
     * Switches to the {@link RandomTestingStrategy}.
     */
    public void switchToRandom() {
        reset();
        testingStrategy = new RandomTestingStrategy(tester);
    }

    /**
     * Restores the initial states for both, implementation ({@link #zgImpl}) as well as specification ({@link #zgSpec}),
     * and {@link TestingStrategy#reset() resets the current testing strategy}.
     */
    public void reset() {
        // Also restores the tioco verdict to true.
        tester.fullReset();
        if (testingStrategy != null) {
            testingStrategy.reset();
        }
        // Drops the pending step so it is not applied to the freshly reset runs.
        nextStep = Optional.empty();
    }

    /**
     * Passes an action as trace element to the {@link #testingStrategy}.
     * @param action the action of the trace element
     */
    public void handleTraceElement(IAction action) {
        // Only the manual strategy accepts trace elements; the others throw
        // UnsupportedOperationException.
        testingStrategy.handleTraceElement(action);
    }

    /**
     * Passes a delay as trace element to the {@link #testingStrategy}.
     * @param delay the delay of the trace element
     */
    public void handleTraceElement(int delay) {
        testingStrategy.handleTraceElement(delay);
    }

    /**
     * Forwards the previously returned/chosen {@link NextStep} to the {@link #tester}.
     * Then, based on the currently chosen {@link TestingStrategy}, the next {@link NextStep} is chosen.
     *
     * @return the newly chosen next step, or an empty optional if the strategy provides none
     */
    public Optional<NextStep> nextStep() {
        // Order matters: the previous step is applied first, so the strategy chooses from the
        // updated state. In manual mode testingStrategy.nextStep() throws.
        nextStep.ifPresent(tester::handleNextStep);
        nextStep = testingStrategy.nextStep();
        return nextStep;
    }

    /**
     * Returns the {@link #tester} that is being used during testing.
     *
     * @return the tester instance
     */
    public Tester getTester() {
        return tester;
    }

    /**
     * Returns the Automaton of the currently loaded implementation TIOA.
     *
     * @return the implementation Automaton
     */
    public Optional<Automaton> getTioaImpl() {
        return tioaImpl;
    }

    /**
     * Returns the Automaton of the currently loaded specification TIOA.
     *
     * @return the specification Automaton
     */
    public Optional<Automaton> getTioaSpec() {
        return tioaSpec;
    }

    /**
     * Returns the ZoneGraph of the currently loaded implementation TIOA.
     *
     * @return the implementation ZoneGraph
     */
    public Optional<ZoneGraph> getZgImpl() {
        return zgImpl;
    }

    /**
     * Returns the ZoneGraph of the currently loaded specification TIOA.
     *
     * @return the specification ZoneGraph
     */
    public Optional<ZoneGraph> getZgSpec() {
        return zgSpec;
    }

}
