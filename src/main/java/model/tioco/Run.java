package model.tioco;

import com.google.common.collect.BiMap;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.DBMEntry;
import model.zonegraph.DelayActionPair;
import model.zonegraph.Edge;
import model.zonegraph.Testable;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.Actions;
import model.zonegraph.action.IAction;

import view.GraphView;

/**
 * This class simulates a run which tracks the potential states using a list
 * of tuples containing a {@link Zone} and {@link DBM} in each step.
 *
 */
public class Run implements Testable, GraphView {
	private final ZoneGraph zoneGraph;

	/**
	 * The initial {@link Zone} of the {@link ZoneGraph}.
	 *
	 * @see ZoneGraph#getInitialZone()
	 */
	private final Zone initialZone;

	/**
	 * <p>
	 * List of states the system currently could be in.
	 * </p>
	 * The set initially contains a potential state for the initial {@link Zone}
	 * . Each transition returns possible successor states.
	 *
	 * @see #handleTraceElement(IAction)
	 * @see #handleTraceElement(int)
	 */
	private List<ZoneDBMPair> currentStates = new ArrayList<>();

	private final BiMap<String, Integer> clocks;

	private final Set<Edge> visitedTransitions = new HashSet<>();

	public Run(ZoneGraph zoneGraph) {
		this.zoneGraph = zoneGraph;
		this.initialZone = zoneGraph.getInitialZone();
		this.clocks = initialZone.getClocks();
		this.reset();
	}

	/**
	 * This method expands clock evaluation of a {@link ZoneDBMPair}
	 * {@code state}. If there is an epsilon transition starting from
	 * its zone, the returned zone is equal to the target of the epsilon
	 * transition. Otherwise, its zone is returned. Finally, a time
	 * step is simulated on the {@link DBM} and the simulation is finished.
	 *
	 * @param state
	 *            the state for which the clock evaluation is expanded
	 * @return the expanded clock evaluation
	 */
	public static ZoneDBMPair expandClockEvaluation(ZoneDBMPair state) {
		Zone zone = state.zone;
		DBM dbm = state.dbm.clone();
		// Only the first epsilon transition found is followed; any others are ignored.
		Optional<Edge> optEpsilon = state.zone.getOutgoingTransitions().stream()
				.filter(t -> t.getAction() == Actions.EPSILON).findFirst();
		if (optEpsilon.isPresent()) {
			zone = optEpsilon.get().getTarget();
		}
		// Time passes first, and then the clocks are clipped to the invariant of the chosen zone.
		dbm.up();
		dbm.and(zone.getDBM());
		return new ZoneDBMPair(zone, dbm);
	}

	/**
	 * This method collects the input and output actions of the outgoing
	 * transitions of all expanded current states that are possible without
	 * any delay.
	 *
	 * @return a set of input and output actions that are currently allowed.
	 */
	public Set<IAction> getAllowedActions() {
		Set<IAction> actions = new HashSet<>();
		for (ZoneDBMPair state : currentStates) {
			ZoneDBMPair stateExpanded = expandClockEvaluation(state);
			for (Edge t : stateExpanded.zone.getOutgoingTransitions()) {
				IAction action = t.getAction();
				if (action.isInputAction() || action.isOutputAction()) {
					Optional<Range<Integer>> interval = getTimeInterval(stateExpanded.dbm, t,
							clocks);
					// Containing 0 means the action is enabled without any further delay.
					if (interval.isPresent() && interval.get().contains(0)) {
						actions.add(action);
					}
				}
			}
		}
		return actions;
	}

	@Override
	public Set<Integer> getCurrentStateIds() {
		Set<Integer> ids = new HashSet<>();
		for (ZoneDBMPair state : currentStates) {
			ids.add(state.zone.getId());
		}
		return ids;
	}

	@Override
	public Collection<DelayActionPair> getOutputSet() {
		List<DelayActionPair> out = new ArrayList<>();
		// With no current state left, the only output is PHI.
		if (currentStates.isEmpty()) {
			out.add(DelayActionPair.PHI);
			return out;
		}
		boolean hasEnforcedQuiescentState = false;
		boolean hasSafeQuiescentState = false;
		for (ZoneDBMPair state : currentStates) {
			// we set this to true and set it to false later
			boolean isEnforcedQuiescent = true;
			ZoneDBMPair stateExpanded = expandClockEvaluation(state);
			// Without upper bounds, the state may wait forever.
			if (!stateExpanded.dbm.hasUpperBounds()) {
				hasSafeQuiescentState = true;
			}
			for (Edge t : stateExpanded.zone.getOutgoingTransitions()) {
				if (t.getAction().isOutputAction()) {
					Optional<Range<Integer>> interval = getTimeInterval(stateExpanded.dbm, t,
							clocks);
					if (interval.isPresent()) {
						out.add(new DelayActionPair(interval.get(), t.getAction()));
						isEnforcedQuiescent = false;
					}
				}
			}
			// No output transition is enabled from this state at any delay.
			if (isEnforcedQuiescent) {
				hasEnforcedQuiescentState = true;
			}
		}
		if (hasEnforcedQuiescentState) {
			out.add(DelayActionPair.ENFORCED_DELTA);
		}
		if (hasSafeQuiescentState) {
			out.add(DelayActionPair.SAFE_DELTA);
		}
		// Several states can yield the same pair.
		return DelayActionPair.removeDuplicates(out);
	}

	/**
	 * This method computes the total time interval for a given
	 * transition. The clock constraints of the current state are
	 * represented by a DBM. It is necessary to take into account the
	 * clock resets, and it is necessary to take into account the constraints
	 * from both the guard and the invariant of the target, as well as the
	 * invariants over all clocks, to find the greatest lower bound on the time
	 * delay.
	 *
	 * @param currentClockEvaluation
	 *            a {@link DBM} of the current state
	 * @param transition
	 *            a transition from the current state
	 * @param clocks
	 *            mapping of clock names to their DBM indices
	 * @return the time-interval for which the transition doesn't lead to an
	 *         error state
	 */
	public static Optional<Range<Integer>> getTimeInterval(DBM currentClockEvaluation,
			Edge transition, BiMap<String, Integer> clocks) {
		ClockResetSet resets = transition.getResets();

		// iterate over all pairs of clocks and compute total time interval
		Range<Integer> range = Range.atLeast(0);

		DBMEntry[][] src = currentClockEvaluation.getElements();
		DBMEntry[][] invariant = transition.getTarget().getDBM().getElements();
		DBMEntry[][] guard = transition.getGuard().getElements();

		// Index 0 is the reference clock.
		for (int clk = 1; clk < currentClockEvaluation.getSize(); clk++) {

			DBMEntry lb, ub;
			// Entry [i][j] bounds xi - xj, so [0][clk] holds the negated lower bound and [clk][0]
			// the upper bound.
			DBMEntry srcLB = src[0][clk];
			DBMEntry srcUB = src[clk][0];
			DBMEntry guardLB = guard[0][clk];
			DBMEntry guardUB = guard[clk][0];
			DBMEntry invariantLB = invariant[0][clk];
			DBMEntry invariantUB = invariant[clk][0];

			if (resets.contains(clocks.inverse().get(clk))) {
				// if clock is reset => check guard only
				if (guardLB.compareTo(srcLB) < 0) {
					lb = diff(srcLB, guardLB);
				} else {
					lb = DBMEntry.LESS_EQUAL_ZERO;
				}
				if (guardUB.compareTo(srcUB) < 0) {
					ub = diff(srcLB, guardUB);
				} else {
					ub = diff(srcLB, srcUB);
				}

			} else {
				// clock is NOT reset => check guard, invariant

				// COMPARE ALL LOWER BOUNDS
				// picking the higher lower bound
				DBMEntry highestLB = srcLB;
				// Lower bounds are stored negated, so the smaller entry is the higher bound: x >=
				// 5 is stored as -5, which is below -2 for x >= 2.
				if (guardLB.compareTo(highestLB) < 0) {
					highestLB = guardLB;
				}

				if (invariantLB.compareTo(highestLB) < 0) {
					highestLB = invariantLB;
				}

				// COMPARE ALL UPPER BOUNDS
				// picking the lower upper bound
				DBMEntry lowestUB = srcUB;
				if (guardUB.compareTo(lowestUB) < 0) {
					lowestUB = guardUB;
				}

				if (invariantUB.compareTo(lowestUB) < 0) {
					lowestUB = invariantUB;
				}
				
				// update interval
				lb = diff(srcLB, highestLB);
				ub = diff(srcLB, lowestUB);

			}
			try {
				// Guava throws when lb exceeds ub and when the two ranges are not connected; in
				// either case no delay fits.
				range = range.intersection(Ranges.rangeFromDBMEntries(lb, ub));
			} catch (IllegalArgumentException ex) {
				// can't intersect empty range
				return Optional.empty();
			}

		}
		// The intersection can be connected but empty, for example [2, 3) and [3, 5] give [3, 3).
		if (range.isEmpty()) {
			return Optional.empty();
		} else {
			return Optional.of(range);
		}
	}

	private static DBMEntry diff(DBMEntry src, DBMEntry limit) {
		return new DBMEntry(Math.abs(limit.getBound()) - Math.abs(src.getBound()),
				src.isStrict() || limit.isStrict());
	}

	/**
	 * This method takes an action and performs all outgoing transitions with
	 * that action from all current states. The set of current states is updated
	 * to the set of target states from the transitions.
	 *
	 * @param action
	 *            input action to be performed
	 */
	@Override
	public void handleTraceElement(IAction action) {
		List<ZoneDBMPair> successorStates = new ArrayList<>();
		for (ZoneDBMPair state : this.currentStates) {
			state.zone.getOutgoingTransitions().stream()
					.filter(t -> t.getAction().equals(action)).forEach(t -> {
						Zone target = t.getTarget();
						DBM dbm = state.dbm.clone();
						// Resets are applied before the invariant check, so the target invariant
						// is tested on the clock values after the reset.
						t.getResets().resetDBM(clocks, dbm);
						if (target.getDBM().includes(dbm)) {
							successorStates.add(new ZoneDBMPair(target, dbm));
							visitedTransitions.add(t);
						}
					});
		}
		// If no transition matches, currentStates becomes empty, and getOutputSet then reports
		// PHI.
		this.currentStates = successorStates;
	}

	/**
	 * This method takes a time step and follows the epsilon transitions whose
	 * target invariant still holds. The set of current states is updated to
	 * the set of target states from those transitions for which the updated
	 * time did not violate the clock constraints.
	 *
	 * @param delay
	 *            the time by which all clocks advance
	 */
	@Override
	public void handleTraceElement(int delay) {
		List<ZoneDBMPair> successorStates = new ArrayList<>();
		for (ZoneDBMPair state : this.currentStates) {
			// This shifts state.dbm in place, and every epsilon successor of this state receives
			// this same DBM object.
			for (int clk = 1; clk < state.dbm.getSize(); clk++) {
				state.dbm.shift(clk, delay);
			}
			// A state with no epsilon transition whose target invariant holds after the delay
			// drops out.
			state.zone.getOutgoingTransitions().stream()
					.filter(t -> t.getAction() == Actions.EPSILON)
					.filter(t -> t.getTarget().getDBM().includes(state.dbm))
					.forEachOrdered(t -> {
						visitedTransitions.add(t);
						successorStates.add(new ZoneDBMPair(t.getTarget(), state.dbm));
					});
		}
		this.currentStates = successorStates;
	}

	/**
	 * Clears all current potential states and reinitializes the
	 * {@link List currentStates} containing {@link ZoneDBMPair} of the initial
	 * Zone and a DBM in which all clocks equal zero.
	 */
	@Override
	public void reset() {
		this.currentStates.clear();
		// Size minus one, because the DBM size counts the reference clock.
		currentStates
				.add(new ZoneDBMPair(initialZone, DBM.allClocksEqualZero(initialZone.getDBM().getSize() - 1)));
	}

	/**
	 * Full reset, i.e. {@link #reset()}, additionally clears
	 * {@link #visitedTransitions}.
	 */
	public void fullReset() {
		this.reset();
		this.visitedTransitions.clear();
	}

	/**
	 * Returns the live list; the handleTraceElement methods replace it, so a reference kept by a
	 * caller goes stale.
	 */
	public List<ZoneDBMPair> getCurrentStates() {
		return this.currentStates;
	}

	public Set<Edge> getVisitedTransitions() {
		return Collections.unmodifiableSet(this.visitedTransitions);
	}

	public Zone getInitialZone() {
		return this.initialZone;
	}

	public ZoneGraph getZoneGraph() {
		return this.zoneGraph;
	}
}
