/*
 * Drives the view model with files from the automata folder and the test resources. It checks the
 * properties the window binds to: loaded automata and zone graphs, the product of implementation
 * and specification, output-set labels, current zones and marked transitions. It also steps
 * through the manual, depth-first and random testing strategies. JUnit makes a new instance per
 * test method, so each test starts with its own supervisor and view model. The load helpers set
 * each path field before calling its load method, implementation first.
 */
package viewmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import model.tioco.TestSupervisor;
import model.zonegraph.Edge;

import org.junit.jupiter.api.Test;

/**
 * The window's jobs, through the view model as {@link MainWindow} calls it.
 */
class MainWindowViewModelTest {

	static final String ONE_SHOT = "automata/one-shot.xml";
	static final String TRAIN = "automata/eval/train-gate-controller.xml";

	/**
	 * The same supervisor is handed to the view model, so a test can read the tester directly, as
	 * the depth-first test does.
	 */
	private final TestSupervisor supervisor = new TestSupervisor();
	private final MainWindowViewModel viewModel = new MainWindowViewModel(supervisor);

	private void load(String impl, String spec) {
		load(viewModel, impl, spec);
	}

	/**
	 * Static, so a test can also load files into a second view model.
	 */
	private static void load(MainWindowViewModel viewModel, String impl, String spec) {
		viewModel.getTfTioaImpl().set(impl);
		viewModel.loadImpl();
		viewModel.getTfTioaSpec().set(spec);
		viewModel.loadSpec();
	}

	@Test
	void loadImplementationDrawsAutomatonAndZoneGraphUnlessPathIsNoXmlFile() {
		viewModel.getTfTioaImpl().set(ONE_SHOT);
		viewModel.loadImpl();
		assertEquals(2, viewModel.getTioaImpl().get().getLocations().size());
		assertEquals(6, viewModel.getZGImpl().get().getZones().size());
		assertEquals(11, viewModel.getZGImpl().get().getEdges().size());

		// A directory is no XML file, so both the automaton and its zone graph are cleared to
		// null.
		viewModel.getTfTioaImpl().set("automata");
		viewModel.loadImpl();
		assertNull(viewModel.getTioaImpl().get());
		assertNull(viewModel.getZGImpl().get());
	}

	@Test
	void loadingSpecificationEnablesResetAndShowsOutputSets() {
		viewModel.getTfTioaImpl().set(ONE_SHOT);
		viewModel.loadImpl();
		// Reset stays disabled until a specification is loaded as well.
		assertTrue(viewModel.getBtnResetDisabled().get());

		viewModel.getTfTioaSpec().set(ONE_SHOT);
		viewModel.loadSpec();
		assertFalse(viewModel.getBtnResetDisabled().get());
		// With the same file on both sides, both labels show the initial quiescence set, and zone
		// 0 is current.
		assertTrue(isQuiescent(viewModel.getLabelOutSetSpec().get()));
		assertEquals(viewModel.getLabelOutSetSpec().get(), viewModel.getLabelOutSetImpl().get());
		assertEquals(Set.of(0), viewModel.getCurrentZonesSpec());
	}

	/** Output sets have no fixed order. */
	private static boolean isQuiescent(String outputSet) {
		// Equal length and both symbols accept "[δ_E, δ_S]" and "[δ_S, δ_E]" alike.
		return outputSet.length() == "[δ_E, δ_S]".length() && outputSet.contains("δ_E") && outputSet.contains("δ_S");
	}

	@Test
	void productOfImplementationAndSpecificationIsBuilt() {
		load(TRAIN, TRAIN);
		Automaton product = viewModel.tioaProduct.get();
		Set<String> names = product.getLocations().stream().map(l -> l.getName().toString()).collect(Collectors.toSet());
		// Product locations join the two location names with an underscore; with identical files
		// only the four equal pairs such as Far_Far appear.
		assertEquals(Set.of("Far_Far", "Near_Near", "Stopped_Stopped", "Crossing_Crossing"), names);
		assertEquals(5, product.getTransitions().size());
		Location init = product.getInit();
		assertEquals("Far_Far", init.getName().toString());
		assertEquals("appr!", init.getOutgoingTransitions().get(0).getSync().toString());

		// no shared action: only the joined initial location, and nothing without both
		MainWindowViewModel other = new MainWindowViewModel(new TestSupervisor());
		// gear-control and one-shot share no action, so the product is the joined initial location
		// alone, with no transitions.
		load(other, "automata/eval/gear-control.xml", ONE_SHOT);
		assertEquals(1, other.tioaProduct.get().getLocations().size());
		assertTrue(other.tioaProduct.get().getTransitions().isEmpty());
		// A specification that can't be read leaves the product null.
		other.getTfTioaSpec().set("missing.xml");
		other.loadSpec();
		assertNull(other.tioaProduct.get());
	}

	@Test
	void manualTestingFollowsDelaysAndActions() {
		load(ONE_SHOT, ONE_SHOT);
		// Before any delay only the input trigger? is offered.
		assertEquals(Set.of("trigger?"), new HashSet<>(viewModel.getManualActionItems()));

		// A delay that doesn't parse as a number leaves the current zones as they were.
		viewModel.getTfDelay().set("two");
		viewModel.btnPerformDelayClicked();
		assertEquals(Set.of(0), viewModel.getCurrentZonesSpec());

		viewModel.getManualActionSelectedItem().set("trigger?");
		// After trigger? the specification offers pulse! 2 to 3 units later, and the one
		// transition taken is marked.
		viewModel.btnPerformActionClicked();
		assertEquals("[([2..3], pulse!)]", viewModel.getLabelOutSetSpec().get());
		assertEquals(1, viewModel.getMarkedTransitionsSpec().size());

		// Waiting 2 units moves the window down to [0,1], and pulse! becomes selectable.
		viewModel.getTfDelay().set("2");
		viewModel.btnPerformDelayClicked();
		assertEquals("[([0..1], pulse!)]", viewModel.getLabelOutSetSpec().get());
		assertEquals(viewModel.getLabelOutSetSpec().get(), viewModel.getLabelOutSetImpl().get());
		assertTrue(viewModel.getManualActionItems().contains("pulse!"));
	}

	@Test
	void depthFirstWalksEveryTransitionThenFinishes() {
		load(TRAIN, TRAIN);
		viewModel.getToggleManualSelected().set(false);
		viewModel.getToggleDepthFirstSelected().set(true);
		// setTestingStrategy reads the toggles, so they are set first; depth-first mode shows its
		// own controls.
		viewModel.setTestingStrategy();
		assertTrue(viewModel.getHboxDepthFirstVisible().get());
		int steps = 0;
		// The cap of 500 steps ends the loop if the label never reads "Finished", so a broken
		// strategy fails the assertion below instead of hanging.
		while (!viewModel.getBtnNextStepLabel().get().equals("Finished") && steps++ < 500) {
			viewModel.nextStep();
		}
		assertEquals("Finished", viewModel.getBtnNextStepLabel().get());
		Set<Edge> visited = supervisor.getTester().getMarkedTransitionsSpec();
		for (Edge edge : viewModel.getZGSpec().get().getEdges()) {
			// only the ε self-loops of elapsed zones are left out
			assertTrue(visited.contains(edge) || edge.getSource() == edge.getTarget(), edge::toString);
		}
	}

	@Test
	void randomTestingStaysWithinSpecificationAndResetsAtDeadEnd() {
		load("src/test/resources/dead-end.xml", "src/test/resources/dead-end.xml");
		viewModel.getToggleManualSelected().set(false);
		viewModel.getToggleRandomSelected().set(true);
		viewModel.setTestingStrategy();
		boolean resetSeen = false;
		// Random steps must never leave the specification's zones empty or show φ, and within 30
		// steps the label must at some point announce a reset.
		for (int i = 0; i < 30; i++) {
			viewModel.nextStep();
			resetSeen |= viewModel.getBtnNextStepLabel().get().equals("Next Step: reset");
			assertFalse(viewModel.getCurrentZonesSpec().isEmpty());
			assertFalse(viewModel.getLabelOutSetSpec().get().contains("φ"));
		}
		assertTrue(resetSeen);
	}

	@Test
	void resetReloadsBothFilesAndStartsTheTraceOver() {
		load(ONE_SHOT, ONE_SHOT);
		viewModel.getManualActionSelectedItem().set("trigger?");
		viewModel.btnPerformActionClicked();
		assertEquals(Set.of(2), viewModel.getCurrentZonesSpec());

		// reset makes zone 0 current again, clears the marks and restores the quiescence label.
		viewModel.reset();
		assertEquals(Set.of(0), viewModel.getCurrentZonesSpec());
		assertTrue(viewModel.getMarkedTransitionsSpec().isEmpty());
		assertTrue(isQuiescent(viewModel.getLabelOutSetSpec().get()));
	}
}
