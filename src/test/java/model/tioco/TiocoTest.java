/*
 * Checks the tioco relation end to end and in its parts. A supervisor loads an implementation and
 * a specification and compares their output sets after a trace step. The static holds check is
 * tested on delay-action pairs, along with the range set that joins delays. A Run follows a trace
 * through a zone graph and gives output sets with delay intervals.
 */
package model.tioco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Range;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import model.zonegraph.DBM;
import model.zonegraph.DelayActionPair;
import model.zonegraph.Edge;
import model.zonegraph.ZoneGraph;
import model.zonegraph.ZoneGraphFactory;
import model.zonegraph.action.CustomAction;

import org.junit.jupiter.api.Test;

class TiocoTest {

	private static final String ONE_SHOT = "automata/one-shot.xml";

	/**
	 * An output action paired with the range of delays it may come after.
	 */
	private static DelayActionPair out(Range<Integer> delay, String action) {
		return new DelayActionPair(delay, new CustomAction(action));
	}

	@Test
	void manualTraceDetectsAnOutputTheSpecificationDoesNotAllow() {
		TestSupervisor supervisor = new TestSupervisor();
		supervisor.loadImpl("src/test/resources/one-shot-early.xml");
		supervisor.loadSpec(ONE_SHOT);
		Tester tester = supervisor.getTester();
		assertTrue(tester.holdsTioco());

		// After trigger? the implementation may send pulse! after 1 to 3 units but the
		// specification only after 2 to 3, so the delays from 1 up to 2 aren't enclosed and tioco
		// fails.
		supervisor.handleTraceElement(new CustomAction("trigger?"));
		assertEquals(List.of(out(Range.closed(1, 3), "pulse!")), List.copyOf(tester.getOutputSetImpl()));
		assertEquals(List.of(out(Range.closed(2, 3), "pulse!")), List.copyOf(tester.getOutputSetSpec()));
		assertFalse(tester.holdsTioco());
	}

	@Test
	void holdsOnlyIfEveryImplementationOutputIsEnclosedBySpecification() {
		DelayActionPair a = out(Range.closed(1, 3), "a!");
		// Each pair of the implementation must be matched by the specification; extra
		// specification pairs such as a! do no harm.
		assertTrue(Tioco.holds(List.of(DelayActionPair.SAFE_DELTA),
				List.of(DelayActionPair.SAFE_DELTA, out(Range.atLeast(0), "a!"))));
		assertFalse(Tioco.holds(List.of(DelayActionPair.ENFORCED_DELTA), List.of(DelayActionPair.SAFE_DELTA)));
		// Same action but [1,3] is not inside [2,3]; a different action b! covers nothing, even
		// with a wider range.
		assertFalse(Tioco.holds(List.of(a), List.of(out(Range.closed(2, 3), "a!"))));
		assertFalse(Tioco.holds(List.of(a), List.of(out(Range.closed(0, 5), "b!"))));
		// delays of the specification are joined before the check
		assertTrue(Tioco.holds(List.of(a), List.of(out(Range.closed(0, 1), "a!"), out(Range.closed(2, 5), "a!"))));
	}

	@Test
	void rangeSetMergesOverlappingAndAdjacentRanges() {
		MyRangeSet set = new MyRangeSet();
		set.add(Range.closed(0, 1));
		// Unlike Guava's TreeRangeSet, ranges that are merely adjacent on the integers, such as
		// [0,1] and [2,3], are joined, here into [0,3].
		set.add(Range.closed(2, 3));
		set.add(Range.open(5, 7));
		assertEquals(List.of(Range.closed(0, 3), Range.open(5, 7)), List.copyOf(set.asRanges()));
		assertTrue(set.encloses(Range.closed(1, 2)));
		// [3,6] runs through the gap between 3 and 5, and [5,6] starts at 5, which (5,7) leaves
		// out.
		assertFalse(set.encloses(Range.closed(3, 6)));
		assertFalse(set.encloses(Range.closed(5, 6)));

		// [1,6] bridges the gap, so [0,3], [1,6] and (5,7) become [0,7).
		set.add(Range.closed(1, 6));
		assertEquals(List.of(Range.closedOpen(0, 7)), List.copyOf(set.asRanges()));
		// An unbounded range absorbs everything above it: [0,7) and [6,∞) give [0,∞).
		set.add(Range.atLeast(6));
		assertEquals(List.of(Range.atLeast(0)), List.copyOf(set.asRanges()));

		// the same joins in the other order, and ranges open at 15 on both sides leave 15 out
		MyRangeSet other = new MyRangeSet();
		other.add(Range.closed(2, 3));
		other.add(Range.closed(0, 1));
		other.add(Range.openClosed(15, 17));
		other.add(Range.closedOpen(12, 15));
		// (15,16) lies inside (15,17], and neither it nor [12,15) holds 15, so the gap at 15
		// stays; [30,30] already lies inside (28,30].
		other.add(Range.open(15, 16));
		other.add(Range.singleton(30));
		other.add(Range.openClosed(28, 30));
		assertEquals(List.of(Range.closed(0, 3), Range.closedOpen(12, 15), Range.openClosed(15, 17), Range.openClosed(28, 30)),
				List.copyOf(other.asRanges()));
	}

	@Test
	void runGivesTimeIntervalsAndOutputSetsWithQuiescence() {
		ZoneGraph zg = new ZoneGraphFactory().create(ONE_SHOT);
		Run run = new Run(zg);
		// Before any step the one-shot specification offers only the two quiescence pairs.
		assertEquals(Set.of(DelayActionPair.ENFORCED_DELTA, DelayActionPair.SAFE_DELTA), Set.copyOf(run.getOutputSet()));

		// After trigger? the only output is pulse!, 2 to 3 units later.
		run.handleTraceElement(new CustomAction("trigger?"));
		assertEquals(List.of(out(Range.closed(2, 3), "pulse!")), List.copyOf(run.getOutputSet()));

		ZoneDBMPair armed = Run.expandClockEvaluation(run.getCurrentStates().get(0));
		Edge pulse = armed.zone.getOutgoingTransitions().stream()
				.filter(e -> e.getAction().isOutputAction()).findFirst().get();
		assertEquals(Optional.of(Range.closed(2, 3)), Run.getTimeInterval(armed.dbm, pulse, armed.zone.getClocks()));
		// With x already at 1, the [2,3] window measured from x = 0 is reached one unit sooner,
		// giving [1,2].
		DBM atOne = DBM.allClocksEqualZero(1);
		atOne.shift(1, 1);
		atOne = Run.expandClockEvaluation(new ZoneDBMPair(armed.zone, atOne)).dbm;
		assertEquals(Optional.of(Range.closed(1, 2)), Run.getTimeInterval(atOne, pulse, armed.zone.getClocks()));

		// an output before its guard leaves no state: φ
		run.handleTraceElement(new CustomAction("pulse!"));
		assertEquals(List.of(DelayActionPair.PHI), List.copyOf(run.getOutputSet()));
	}
}
