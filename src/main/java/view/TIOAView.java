/*
 * Draws an automaton as a JUNG graph inside a Swing viewer embedded in a JavaFX SwingNode, with
 * locations as vertices and transitions as directed edges. The constructor builds an empty viewer
 * and listens on the automaton property. Each new value is rebuilt into a fresh graph by
 * initialize, which installs a layout and then calls drawGraph to set the label and stroke
 * renderers and repaint.
 */
package view;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Transition;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.algorithms.layout.ISOMLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;

import javafx.beans.property.ObjectProperty;
import javafx.embed.swing.SwingNode;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class TIOAView {

	private Font font = new Font("Helvetica", Font.PLAIN, 15);

	private VisualizationViewer<Location, Transition> vv;
	private Dimension dimension;

	public TIOAView(SwingNode swingPane, ObjectProperty<Automaton> tioa) {
		// Property changes arrive on the JavaFX thread, so the rebuild is posted to the Swing
		// event thread that owns the viewer.
		tioa.addListener((a, b, newValue) -> SwingUtilities.invokeLater(() -> initialize(newValue)));
		// Starts with an empty multigraph, so the pane shows a blank viewer until the first
		// automaton is set.
		vv = new VisualizationViewer<>(new CircleLayout<>(new DirectedSparseMultigraph<>()));
		vv.setBackground(Color.WHITE);
		vv.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		vv.getRenderContext().setVertexFontTransformer((v) -> font);
		vv.getRenderContext().setEdgeFontTransformer((e) -> font);

		DefaultModalGraphMouse<Location, Transition> gm = new DefaultModalGraphMouse<>();
		// Picking mode lets the user select and drag vertices rather than pan the view.
		gm.setMode(ModalGraphMouse.Mode.PICKING);
		vv.setGraphMouse(gm);

		swingPane.setContent(vv);
	}

	/**
	 * Draws the model graph.
	 */
	public void drawGraph() {
		Stroke stroke = new BasicStroke();
		// Vertex labels are HTML with the name and then the invariant, each followed by a line
		// break; < is escaped so that a comparison such as x<5 is not read as a tag.
		vv.getRenderContext().setVertexLabelTransformer(loc -> {
			StringBuilder str = new StringBuilder();
			str.append("<html>");
			if (loc.getName() != null)
				str.append(loc.getName()).append("<br>");

			if (loc.getInvariant() != null)
				str.append(loc.getInvariant().toString().replace("<", "&lt;")).append("<br>");

			return str.toString();
		});

		vv.getRenderContext().setEdgeStrokeTransformer(trans -> stroke);

		// The edge label joins guard, sync and update with "; " between them and skips any part
		// that is null.
		vv.getRenderContext().setEdgeLabelTransformer(trans -> {
			StringBuilder str = new StringBuilder();
			str.append("<html>");
			if (trans.getGuard() != null)
				str.append(trans.getGuard().toString().replace("<", "&lt;")).append("; ");

			if (trans.getSync() != null)
				str.append(trans.getSync()).append("; ");

			if (trans.getUpdate() != null)
				str.append(trans.getUpdate());

			return str.toString();
		});

		vv.getRenderContext().setLabelOffset(40);
		vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.AUTO);
		vv.repaint();
	}

	public void initialize(Automaton tioa) {
		Graph<Location, Transition> graph = new DirectedSparseMultigraph<>();
		if (tioa != null) {
			tioa.getLocations().forEach(graph::addVertex);
			for (Transition t : tioa.getTransitions())
				graph.addEdge(t, t.getSource(), t.getTarget());
		}
		// An empty graph gets a circle layout, and a graph with any vertices gets an ISOM layout.
		Layout<Location, Transition> layout = graph.getVertexCount() == 0 ? new CircleLayout<>(graph) : new ISOMLayout<>(graph);
		layout.setSize(dimension);
		vv.setGraphLayout(layout);
		drawGraph();
	}

}
