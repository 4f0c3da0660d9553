/*
 * Exercises the bisimulation side of the model on the small one-shot automaton and on a variant of
 * it whose pulse! guard differs. The tests cover zone history graphs and their bisimulation check,
 * a JSON round trip of a zone graph, and the forward-bisimulation and zone-valuation graphs. They
 * also cover the least and greatest delay along a path of transitions. Each test parses its files
 * afresh, so the guard changed in place in one test reaches no other test.
 */
package model.bisim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.NTA;
import de.tudarmstadt.es.juppaal.Transition;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import model.zonegraph.DBM;
import model.zonegraph.DBMEntry;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.ZoneGraphFactory;
import model.zonegraph.action.Actions;

import org.junit.jupiter.api.Test;

class BisimulationTest {

	private static final String ONE_SHOT = "automata/one-shot.xml";
	private static final String ONE_SHOT_EARLY = "src/test/resources/one-shot-early.xml";

	/**
	 * Only the first template of the file is used.
	 */
	private static Automaton read(String path) {
		return new NTA(path).getAutomata().get(0);
	}

	/**
	 * Renders each edge as "sourceId action targetId", for example "0 trigger? 1", so two graphs
	 * can be compared as sets of strings rather than by Edge equality. Repeated triples collapse
	 * into one.
	 */
	private static Set<String> edges(ZoneGraph<?> zg) {
		return zg.getEdges().stream()
				.map(e -> e.getSource().getId() + " " + e.getAction() + " " + e.getTarget().getId())
				.collect(Collectors.toSet());
	}

	@Test
	void bisimulationCheckOnZoneHistoryGraphs() {
		ZoneGraph<HZone> oneShot = new ZoneHistoryGraphFactory().create(read(ONE_SHOT));
		assertEquals(Set.of("Idle", "Armed"), oneShot.getZones().stream().map(Zone::getState).collect(Collectors.toSet()));
		// Two graphs built independently from the same file must be bisimilar.
		assertTrue(new BisimulationChecker().check(oneShot, new ZoneHistoryGraphFactory().create(read(ONE_SHOT))));
		// the same actions, only the guard of pulse! differs
		assertFalse(new BisimulationChecker().check(oneShot, new ZoneHistoryGraphFactory().create(read(ONE_SHOT_EARLY))));
	}

	@Test
	void zoneGraphJsonRoundTrip() {
		ZoneGraph<?> zg = new ZoneGraphFactory().create(ONE_SHOT);
		ZoneGraph<?> back = Debug.createZoneGraphFromJSON(Debug.zoneGraphToJSON(zg));

		// Zones must compare equal, and edges must match by source id, action text and target id.
		assertEquals(zg.getZones(), back.getZones());
		assertEquals(zg.getInitialZone().getId(), back.getInitialZone().getId());
		assertEquals(edges(zg), edges(back));
		List<Edge> epsilons = back.getEdges().stream().filter(e -> e.getAction().toString().equals("ε")).collect(Collectors.toList());
		assertFalse(epsilons.isEmpty());
		// ε must come back as the shared Actions.EPSILON constant, because PlainAction has no
		// equals of its own and only identity makes two ε actions match.
		epsilons.forEach(e -> assertSame(Actions.EPSILON, e.getAction()));
	}

	@Test
	void forwardBisimulationGraphHasOneZonePerReachedLocationValuation() {
		ZoneGraph<?> zg = new FBSGraphFactory().create(read(ONE_SHOT));
		assertEquals(Set.of("(Idle; x = 0)", "(Armed; x = 0)", "(Idle; 2 ≤ x ≤ 3)"),
				zg.getZones().stream().map(Zone::toString).collect(Collectors.toSet()));
		// pulse! leads from zone 1 to zone 2, and trigger? from zone 2 leads back to zone 1, so no
		// fourth zone appears.
		assertEquals(Set.of("0 trigger? 1", "1 pulse! 2", "2 trigger? 1"), edges(zg));
	}

	@Test
	void pathDelayGivesLeastAndGreatestDelayOfAPath() {
		Automaton oneShot = read(ONE_SHOT);
		Transition trigger = oneShot.getTransitions().get(0);
		Transition pulse = oneShot.getTransitions().get(1);
		PathDelay delay = new PathDelay(oneShot);

		// pulse! alone can fire from 2 to 3 time units in, both bounds non-strict.
		delay.compute(List.of(pulse));
		assertEquals(new DBMEntry(2, false), delay.getMin());
		assertEquals(new DBMEntry(3, false), delay.getMax());

		// With trigger? first, the least delay is still 2 but the greatest becomes infinite.
		delay.compute(List.of(trigger, pulse));
		assertEquals(new DBMEntry(2, false), delay.getMin());
		assertTrue(delay.getMax().isInfinite());

		// the early guard can't be met once x is past the invariant
		Automaton early = read(ONE_SHOT_EARLY);
		PathDelay none = new PathDelay(early);
		// The guard is changed after PathDelay is built, and the path can then not be taken, which
		// compute reports as null for both bounds.
		early.getTransitions().get(1).setGuard("x>=4");
		none.compute(List.of(early.getTransitions().get(1)));
		assertNull(none.getMin());
		assertNull(none.getMax());
	}

	@SuppressWarnings("deprecation")
	@Test
	void zoneValuationGraphSplitsZonesByGuardsAndWritesDebugFiles() {
		// Deleting the file first makes the isFile check below prove that this run wrote it.
		new File("debug/zg1.json").delete();
		ZoneGraph<?> zg = new ZoneValuationGraphFactory().create(read(ONE_SHOT));

		// The initial zone must contain the valuation where every clock is zero.
		assertTrue(zg.getInitialZone().getDBM().includes(DBM.allClocksEqualZero(2)));
		assertEquals("Idle", zg.getInitialZone().getState());
		assertEquals(Set.of("trigger?", "pulse!", "ε"), zg.getEdges().stream().map(Edge::toString).collect(Collectors.toSet()));
		for (Edge e : zg.getEdges()) {
			if (e.getAction().isOutputAction()) {
				// pulse! leaves only zones of Armed in which x ≥ 2 holds throughout
				int x = e.getSource().getClocks().get("x");
				assertEquals("Armed", e.getSource().getState());
				// Row 0, column x bounds 0 − x, so a bound of at most −2 means x ≥ 2 everywhere in
				// the zone; for example −2 gives x ≥ 2.
				assertTrue(e.getSource().getDBM().getElements()[0][x].getBound() <= -2);
			}
		}
		assertTrue(new File("debug/zg1.json").isFile());

		// a zone left by several ambiguous edges is split once, and no part of it is cut off
		ZoneGraph<?> av = new ZoneValuationGraphFactory(false).create(read("automata/eval/av-protocol.xml"));
		// Breadth-first search from the initial zone; reached::add is true only for a zone not
		// seen before, so each zone is queued once.
		Set<Zone> reached = new HashSet<>(Set.of(av.getInitialZone()));
		Deque<Zone> todo = new ArrayDeque<>(reached);
		while (!todo.isEmpty()) {
			todo.poll().getSuccessors().stream().filter(reached::add).forEach(todo::add);
		}
		// Every zone of the graph must be reachable from the initial zone, so splitting cut none
		// off.
		assertEquals(av.getZones().size(), reached.size());
	}
}
