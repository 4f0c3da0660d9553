/*
 * FXML controller for the main window. It creates the automaton, product and zone graph views on
 * the injected Swing panes and binds the controls to properties of a MainWindowViewModel. Button
 * and context-menu events are forwarded to that view model or to the bisimulation view model. Test
 * state lives in the view models, while the controller keeps only view objects and the file
 * chooser. Everything done in initialize relies on the FXML fields, which are injected before
 * initialize runs.
 */
package viewmodel;

import java.io.File;

import javafx.embed.swing.SwingNode;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import model.tioco.TestSupervisor;

import view.ContextMenuZG;
import view.FileChooserUppaal;
import view.TIOAView;
import view.ViewUtil;
import view.ZoneGraphView;

public class MainWindow {

    @FXML
    private SwingNode implementationPane;

    @FXML
    private TextField tfImplementation;

    @FXML
    private SwingNode specificationPane;

    @FXML
    private TextField tfSpecification;

    @FXML
    private SwingNode productPane;

    @FXML
    private SwingNode implementationPaneZoneGraph;

    @FXML
    private SwingNode specificationPaneZoneGraph;

    @FXML
    private Toggle toggleManual;

    @FXML
    private Toggle toggleDepthFirst;

    @FXML
    private Toggle toggleRandom;

    @FXML
    private HBox hboxManual;

    @FXML
    private HBox hboxDepthFirst;

    @FXML
    private TextField tfDelay;

    @FXML
    private ChoiceBox<String> cbManualAction;

    @FXML
    private Label labelOutImpl;

    @FXML
    private Label labelOutSpec;

    @FXML
    private Button btnReset;

    @FXML
    private Button btnNextStep;
    
    @FXML
    private SwingNode bisimImpl;

    @FXML
    private SwingNode bisimSpec;

    @FXML
    private Label labelBisim;

    
    private TIOAView tioaViewImpl;
    private TIOAView tioaViewSpec;
    private ZoneGraphView zgViewImpl;
    private ZoneGraphView zgViewSpec;
    private ContextMenuZG contextMenuZGImpl;
    private ContextMenuZG contextMenuZGSpec;
    private final FileChooserUppaal fileChooser = new FileChooserUppaal();
    /**
     * Field initializers run in order, so the supervisor exists before the view model, whose
     * constructor asks it for its tester.
     */
    private final TestSupervisor testSupervisor = new TestSupervisor();
    private final MainWindowViewModel viewModel = new MainWindowViewModel(testSupervisor);
    private BisimulationViewModel bisimulationViewModel;

    @FXML
    void initialize() {
    	// Each context menu saves its own zone graph pane to the PNG file the user picks.
    	contextMenuZGImpl = new ContextMenuZG(file -> ViewUtil.savePaneAsImage(implementationPaneZoneGraph, file));
    	contextMenuZGSpec = new ContextMenuZG(file -> ViewUtil.savePaneAsImage(specificationPaneZoneGraph, file));
        tioaViewImpl = new TIOAView(implementationPane, viewModel.getTioaImpl());
        tioaViewSpec = new TIOAView(specificationPane, viewModel.getTioaSpec());
        // The product view is not kept in a field; it stays reachable through the listener it
        // registers on the product property.
        new TIOAView(productPane, viewModel.tioaProduct);
        zgViewImpl = new ZoneGraphView(implementationPaneZoneGraph, viewModel.getZGImpl(), viewModel.getCurrentZonesImpl());
        zgViewSpec = new ZoneGraphView(specificationPaneZoneGraph, viewModel.getZGSpec(), viewModel.getCurrentZonesSpec());
        // Only the specification view shows marked transitions.
        zgViewSpec.setMarkedTransitions(viewModel.getMarkedTransitionsSpec());
        btnNextStep.textProperty().bind(viewModel.getBtnNextStepLabel());
        btnReset.disableProperty().bind(viewModel.getBtnResetDisabled());
        // The toggles bind both ways, so the view model can read the chosen strategy when
        // setTestingStrategy runs.
        toggleDepthFirst.selectedProperty().bindBidirectional(viewModel.getToggleDepthFirstSelected());
        toggleManual.selectedProperty().bindBidirectional(viewModel.getToggleManualSelected());
        toggleRandom.selectedProperty().bindBidirectional(viewModel.getToggleRandomSelected());
        hboxDepthFirst.visibleProperty().bind(viewModel.getHboxDepthFirstVisible());
        hboxManual.visibleProperty().bind(viewModel.getHboxManualVisible());
        // The path fields bind both ways, and loadImpl and loadSpec read the path from these
        // properties.
        tfImplementation.textProperty().bindBidirectional(viewModel.getTfTioaImpl());
        tfSpecification.textProperty().bindBidirectional(viewModel.getTfTioaSpec());
        tfDelay.textProperty().bindBidirectional(viewModel.getTfDelay());
        labelOutImpl.textProperty().bind(viewModel.getLabelOutSetImpl());
        labelOutSpec.textProperty().bind(viewModel.getLabelOutSetSpec());
        cbManualAction.setItems(viewModel.getManualActionItems());
        cbManualAction.valueProperty().bindBidirectional(viewModel.getManualActionSelectedItem());
        
        // The bisimulation panes get their own view model, which reads the loaded automata from
        // the main one.
        bisimulationViewModel = new BisimulationViewModel(bisimImpl, bisimSpec, labelBisim, viewModel);
    }
    

    @FXML
    void btnLoadImplClicked() {
    	fileChooser.setTitle("Open Implementation File");
    	// A null result means the dialog was cancelled, and then nothing is loaded.
    	File file = fileChooser.showOpenDialog(null);
        if (file != null) {
            // Setting the text updates the bound path property first, which loadImpl then reads.
            tfImplementation.setText(file.getAbsolutePath());
            viewModel.loadImpl();
        }
    }

    @FXML
    void btnResetClicked() {
    	viewModel.reset();
    }
    
    @FXML
    void btnNextStepClicked() {
    	viewModel.nextStep();
    }
    
    @FXML
    void btnLoadSpecClicked() {
    	fileChooser.setTitle("Open Specification File");
    	File file = fileChooser.showOpenDialog(null);
    	if (file != null) {
    		tfSpecification.setText(file.getAbsolutePath());
    		viewModel.loadSpec();
    	}
    }

    @FXML
    void btnBisimCheckClicked() {
    	bisimulationViewModel.performBisimulationCheck();
    }

    @FXML
    void btnPerformDelayClicked() {
    	viewModel.btnPerformDelayClicked();
    }

    @FXML
    void btnPerformActionClicked() {
    	viewModel.btnPerformActionClicked();
    }
    
    /**
     * Called when a strategy toggle changes; the view model reads the toggle properties bound in
     * initialize.
     */
    @FXML
    void setTestingStrategy() {
    	viewModel.setTestingStrategy();
    }
    
    @FXML
	void contextMenuZGImpl(ContextMenuEvent e) {
    	// The menu opens at the mouse position in screen coordinates and is anchored to the pane
    	// it saves.
    	contextMenuZGImpl.show(implementationPaneZoneGraph, e.getScreenX(), e.getScreenY());
	}
    
    @FXML
	void contextMenuZGSpec(ContextMenuEvent e) {
    	contextMenuZGSpec.show(specificationPaneZoneGraph, e.getScreenX(), e.getScreenY());
	}
}
