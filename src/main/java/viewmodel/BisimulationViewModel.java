/*
 * Builds zone history graphs from the main view model's implementation and specification automata,
 * shows them in two zone graph views, and reports in a label whether the checker finds them
 * bisimilar. The check runs only when performBisimulationCheck is called, and the two graph
 * properties are what the views observe.
 */
package viewmodel;

import de.tudarmstadt.es.juppaal.Automaton;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.embed.swing.SwingNode;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import model.bisim.BisimulationChecker;
import model.bisim.ZoneHistoryGraphFactory;
import model.zonegraph.ZoneGraph;

import view.ZoneGraphView;

public class BisimulationViewModel {

	final ObjectProperty<ZoneGraph<?>> zgBisimImpl = new SimpleObjectProperty<>();
	final ObjectProperty<ZoneGraph<?>> zgBisimSpec = new SimpleObjectProperty<>();
	private Label labelBisim;
	private final MainWindowViewModel mainWindowViewModel;

	public BisimulationViewModel(SwingNode zgImpl, SwingNode zgSpec, Label labelBisim,
	        MainWindowViewModel mainWindowViewModel) {
		this.mainWindowViewModel = mainWindowViewModel;
		this.labelBisim = labelBisim;
		labelBisim.setVisible(false);
		// Both views get an empty set of current states, so no zone is highlighted in these panes.
		new ZoneGraphView(zgImpl, zgBisimImpl, FXCollections.emptyObservableSet());
		new ZoneGraphView(zgSpec, zgBisimSpec, FXCollections.emptyObservableSet());
	}

	public void performBisimulationCheck() {
		Automaton impl = mainWindowViewModel.getTioaImpl().get();
		Automaton spec = mainWindowViewModel.getTioaSpec().get();
		// When either automaton is missing, only the implementation graph can be shown; the
		// specification view is cleared and the verdict label is hidden.
		if (impl == null || spec == null) {
			if (impl != null)
				zgBisimImpl.set(new ZoneHistoryGraphFactory().create(impl));
			else
				zgBisimImpl.set(null);
			zgBisimSpec.set(null);
			labelBisim.setVisible(false);
		} else {
			zgBisimImpl.set(new ZoneHistoryGraphFactory().create(impl));
			zgBisimSpec.set(new ZoneHistoryGraphFactory().create(spec));
			// Compares the graphs just stored in the properties, which are the same ones the views
			// display.
			boolean bisimilar = new BisimulationChecker().check(zgBisimImpl.get(), zgBisimSpec.get());
			setBisimLabel(bisimilar);
		}

	}

	public void setBisimLabel(boolean fulfilled) {
		if (fulfilled) {
			labelBisim.setText("The automata are bisimilar");
			labelBisim.setTextFill(Color.GREEN);
		} else {
			labelBisim.setText("The automata are not bisimilar");
			labelBisim.setTextFill(Color.RED);
		}
		labelBisim.setVisible(true);
	}
}
