/*
 * Holds the state behind the main window as JavaFX properties and drives a TestSupervisor and its
 * tester. Loading passes the path from a text property to the supervisor and publishes the
 * resulting automata and zone graphs, and each automaton change recomputes their product. After
 * each load, step, delay or action, update copies output sets, allowed inputs, current state ids
 * and marked specification transitions from the tester into observable collections. It shows a
 * warning dialog when tioco does not hold. The controller must bind its controls to these
 * properties before any action method is called.
 */
package viewmodel;

import de.tudarmstadt.es.juppaal.Automaton;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

import model.ta.ProductFactory;
import model.tioco.NextStep;
import model.tioco.TestSupervisor;
import model.tioco.Tester;
import model.zonegraph.Edge;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.Actions;
import model.zonegraph.action.IAction;

import view.TiocoFailedDialog;

public class MainWindowViewModel {

	private final static boolean BISIM = false;

	private final SimpleStringProperty btnNextStepLabel = new SimpleStringProperty();
	private final SimpleStringProperty tfDelay = new SimpleStringProperty();
	private final SimpleStringProperty tfTioaImpl = new SimpleStringProperty();
	private final SimpleStringProperty tfTioaSpec = new SimpleStringProperty();

	private final SimpleStringProperty labelOutSetImpl = new SimpleStringProperty();
	private final SimpleStringProperty labelOutSetSpec = new SimpleStringProperty();

	/**
	 * Manual mode starts selected and its controls start visible, matching the initial strategy.
	 */
	private final SimpleBooleanProperty toggleManualSelected = new SimpleBooleanProperty(true);
	private final SimpleBooleanProperty toggleDepthFirstSelected = new SimpleBooleanProperty();
	private final SimpleBooleanProperty toggleRandomSelected = new SimpleBooleanProperty();

	private final SimpleBooleanProperty hboxDepthFirstVisible = new SimpleBooleanProperty();
	private final SimpleBooleanProperty hboxManualVisible = new SimpleBooleanProperty(true);

	/**
	 * Reset stays disabled until both zone graphs are loaded.
	 */
	private final BooleanBinding btnResetDisabled;

	private final SimpleStringProperty manualActionSelectedItem = new SimpleStringProperty();
	private final ObservableList<String> manualActionItems = FXCollections.observableArrayList();

	private final ObservableSet<Integer> currentZonesImpl = FXCollections.observableSet();
	private final ObservableSet<Integer> currentZonesSpec = FXCollections.observableSet();
	private final ObservableSet<Edge> markedTransitionsSpec = FXCollections.observableSet();

	private final SimpleObjectProperty<Automaton> tioaImpl = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<Automaton> tioaSpec = new SimpleObjectProperty<>();
	/**
	 * Package-private so the controller can hand it to the product view; only computeProduct sets
	 * it.
	 */
	SimpleObjectProperty<Automaton> tioaProduct = new SimpleObjectProperty<>();

	private final SimpleObjectProperty<ZoneGraph<?>> zgImpl = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<ZoneGraph<?>> zgSpec = new SimpleObjectProperty<>();

	private TestSupervisor testSupervisor;
	private Tester tester;

	public MainWindowViewModel(TestSupervisor testSupervisor) {
		this.testSupervisor = testSupervisor;
		// The tester is fetched once here, and update reads most of its values from it.
		tester = testSupervisor.getTester();
		this.btnResetDisabled = Bindings.or(zgImpl.isNull(), zgSpec.isNull());

		// A change to either automaton recomputes the product, which is null unless both are
		// present.
		tioaImpl.addListener((a, b, c) -> computeProduct());
		tioaSpec.addListener((a, b, c) -> computeProduct());
	}

	/**
	 * The button label shows the planned step, or "Finished" when the supervisor has none left;
	 * the tester state is refreshed either way.
	 */
	void nextStep() {
		Optional<NextStep> nextStep = testSupervisor.nextStep();
		if (nextStep.isPresent()) {
			btnNextStepLabel.set("Next Step: " + nextStep.get());
		} else {
			btnNextStepLabel.set("Finished");
		}
		update();
	}

	/**
	 * Toggles are checked in the order manual, depth-first, random; an automatic strategy takes
	 * its first step at once, before the manual controls are hidden.
	 */
	void setTestingStrategy() {
		if (toggleManualSelected.get()) {
			testSupervisor.switchToManual();
			setModeToManual(true);
		} else if (toggleDepthFirstSelected.get()) {
			testSupervisor.switchToDepthFirst();
			nextStep();
			setModeToManual(false);
		} else if (toggleRandomSelected.get()) {
			testSupervisor.switchToRandom();
			nextStep();
			setModeToManual(false);
		}
		if (hboxManualVisible.get()) { // nextStep() has updated otherwise
			update();
		}
	}

	private void setModeToManual(boolean mode) {
		hboxDepthFirstVisible.set(!mode);
		hboxManualVisible.set(mode);
	}

	/**
	 * A delay that does not parse as an int, including an empty or null field, is ignored without
	 * feedback; for example "3" performs a delay of 3, while "2.5" does nothing.
	 */
	void btnPerformDelayClicked() {
		int delay;
		try {
			delay = Integer.parseInt(tfDelay.get());
		} catch (Exception ex) {
			return;
		}
		testSupervisor.handleTraceElement(delay);
		update();
	}

	void btnPerformActionClicked() {
		// Nothing happens until an allowed input is chosen, and the chosen string is turned back
		// into an action by Actions.fromString.
		String action = manualActionSelectedItem.get();
		if (action == null) {
			return;
		}
		testSupervisor.handleTraceElement(Actions.fromString(action));
		update();
	}

	/**
	 * Reloads both files from the current paths, which restarts the test; in an automatic mode the
	 * first step is taken again.
	 */
	void reset() {
		loadImpl();
		loadSpec();
		if (!hboxManualVisible.get()) {
			nextStep();
		}
	}

	void loadImpl() {
		testSupervisor.loadImpl(tfTioaImpl.get());
		// An empty result from the supervisor sets both properties to null, which clears the
		// views.
		tioaImpl.set(testSupervisor.getTioaImpl().orElse(null));
		zgImpl.set(testSupervisor.getZgImpl().orElse(null));
		update();
	}

	void loadSpec() {
		testSupervisor.loadSpec(tfTioaSpec.get());
		tioaSpec.set(testSupervisor.getTioaSpec().orElse(null));
		zgSpec.set(testSupervisor.getZgSpec().orElse(null));
		update();
	}

	private void computeProduct() {
		Automaton impl = tioaImpl.get();
		Automaton spec = tioaSpec.get();
		tioaProduct.set(impl == null || spec == null ? null : new ProductFactory().create(impl, spec, "product"));
	}

	/**
	 * The collections are cleared and refilled rather than replaced, because the views hold these
	 * exact instances, obtained through the getters.
	 */
	private void update() {
		labelOutSetImpl.set(tester.getOutputSetImpl().toString());
		labelOutSetSpec.set(tester.getOutputSetSpec().toString());
		// set manual labels with allowed inputs
		manualActionItems.clear();
		for (IAction input : tester.getAllowedInputs()) {
			manualActionItems.add(input.toString());
		}

		currentZonesImpl.clear();
		currentZonesImpl.addAll(tester.getCurrentStateIdsImpl());
		currentZonesSpec.clear();
		currentZonesSpec.addAll(tester.getCurrentStateIdsSpec());
		markedTransitionsSpec.clear();
		markedTransitionsSpec.addAll(testSupervisor.getTester().getMarkedTransitionsSpec());

		// The dialog blocks until it is closed, and it appears again on every later update while
		// holdsTioco returns false.
		if (!tester.holdsTioco()) {
			new TiocoFailedDialog(tester.getOutputSetImpl().toString(), tester.getOutputSetSpec().toString());
		}

	}

	////////////// PROPERTY GETTERS ////////////////////

	SimpleStringProperty getBtnNextStepLabel() {
		return btnNextStepLabel;
	}

	SimpleBooleanProperty getToggleManualSelected() {
		return toggleManualSelected;
	}

	SimpleBooleanProperty getToggleDepthFirstSelected() {
		return toggleDepthFirstSelected;
	}

	SimpleBooleanProperty getToggleRandomSelected() {
		return toggleRandomSelected;
	}

	SimpleBooleanProperty getHboxDepthFirstVisible() {
		return hboxDepthFirstVisible;
	}

	SimpleBooleanProperty getHboxManualVisible() {
		return hboxManualVisible;
	}

	SimpleStringProperty getTfDelay() {
		return tfDelay;
	}

	SimpleObjectProperty<Automaton> getTioaImpl() {
		return tioaImpl;
	}

	SimpleObjectProperty<Automaton> getTioaSpec() {
		return tioaSpec;
	}

	SimpleObjectProperty<ZoneGraph<?>> getZGImpl() {
		return zgImpl;
	}

	SimpleObjectProperty<ZoneGraph<?>> getZGSpec() {
		return zgSpec;
	}

	SimpleStringProperty getTfTioaImpl() {
		return tfTioaImpl;
	}

	SimpleStringProperty getTfTioaSpec() {
		return tfTioaSpec;
	}

	BooleanBinding getBtnResetDisabled() {
		return btnResetDisabled;
	}

	SimpleStringProperty getLabelOutSetImpl() {
		return labelOutSetImpl;
	}

	SimpleStringProperty getLabelOutSetSpec() {
		return labelOutSetSpec;
	}

	SimpleStringProperty getManualActionSelectedItem() {
		return manualActionSelectedItem;
	}

	ObservableList<String> getManualActionItems() {
		return manualActionItems;
	}

	ObservableSet<Integer> getCurrentZonesImpl() {
		return currentZonesImpl;
	}
	
	ObservableSet<Integer> getCurrentZonesSpec() {
		return currentZonesSpec;
	}
	
	ObservableSet<Edge> getMarkedTransitionsSpec() {
		return markedTransitionsSpec;
	}
}
