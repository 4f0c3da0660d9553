/*
 * Shows a zone graph inside a JavaFX SwingNode through a JUNG VisualizationViewer. The drawn graph
 * is rebuilt each time the zone-graph property changes. The viewer is repainted whenever the set
 * of current zone ids or the set of marked transitions changes. The paint transformers read both
 * sets at paint time, so a change in either needs only a repaint. Rebuilding is handed to the
 * Swing event thread with invokeLater, while the set listeners call repaint on whatever thread
 * fires them.
 */
package view;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.algorithms.layout.ISOMLayout;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.Color;
import java.awt.Font;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.embed.swing.SwingNode;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;

/**
 * Draws a {@link ZoneGraph}; the current zones and the marked transitions are drawn in colours of their own.
 */
public class ZoneGraphView {

	private Font font = new Font("Helvetica", Font.PLAIN, 15);

	private VisualizationViewer<Zone, Edge> vv;
	/**
	 * Starts as an empty set so the edge paint transformer has a set to query before
	 * setMarkedTransitions is called; until then every edge is drawn black.
	 */
	private ObservableSet<Edge> markedTransitions = FXCollections.emptyObservableSet();

	public ZoneGraphView(SwingNode swingPane, ObjectProperty<ZoneGraph<?>> zoneGraph, ObservableSet<Integer> currentZoneIds) {
		// Fires only on later changes, so a graph the property already holds when this runs is not
		// drawn until it changes or initialize is called.
		zoneGraph.addListener((a, b, newValue) -> SwingUtilities.invokeLater(() -> initialize(newValue)));
		// The fill transformer below looks ids up through zone.getId() on each paint, so a change
		// here needs a repaint but no new layout.
		currentZoneIds.addListener((SetChangeListener<Integer>) change -> vv.repaint());
		// An empty graph keeps the viewer usable until the first zone graph arrives.
		vv = new VisualizationViewer<>(new CircleLayout<>(new DirectedSparseMultigraph<>()));
		vv.setBackground(Color.WHITE);
		vv.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		vv.getRenderContext().setVertexFontTransformer((v) -> font);
		vv.getRenderContext().setEdgeFontTransformer((e) -> font);
		vv.getRenderContext().setVertexLabelTransformer(Zone::toString);
		vv.getRenderContext().setEdgeLabelTransformer(Edge::toString);
		// Current zones are filled green and all other zones red, decided afresh on each paint.
		vv.getRenderContext().setVertexFillPaintTransformer(
				zone -> currentZoneIds.contains(zone.getId()) ? Color.GREEN : Color.RED);
		vv.getRenderContext().setEdgeDrawPaintTransformer(
				edge -> markedTransitions.contains(edge) ? Color.BLUE : Color.BLACK);
		vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.AUTO);

		DefaultModalGraphMouse<Zone, Edge> gm = new DefaultModalGraphMouse<>();
		gm.setMode(ModalGraphMouse.Mode.PICKING);
		vv.setGraphMouse(gm);

		swingPane.setContent(vv);
	}

	/**
	 * Swaps the set that edge colours are read from and repaints on each of its changes.
	 */
	public void setMarkedTransitions(ObservableSet<Edge> markedTransitions) {
		this.markedTransitions = markedTransitions;
		markedTransitions.addListener((SetChangeListener<Edge>) change -> vv.repaint());
	}

	/**
	 * Builds a fresh multigraph from the zones and edges, so nothing from an earlier graph is
	 * kept; a null zone graph gives an empty graph.
	 */
	public void initialize(ZoneGraph<?> zoneGraph) {
		Graph<Zone, Edge> graph = new DirectedSparseMultigraph<>();
		if (zoneGraph != null) {
			zoneGraph.getZones().forEach(graph::addVertex);
			for (Edge e : zoneGraph.getEdges())
				graph.addEdge(e, e.getSource(), e.getTarget());
		}
		// ISOMLayout is used only when there is at least one vertex; an empty graph gets a
		// CircleLayout instead.
		vv.setGraphLayout(graph.getVertexCount() == 0 ? new CircleLayout<>(graph) : new ISOMLayout<>(graph));
		vv.repaint();
	}
}
