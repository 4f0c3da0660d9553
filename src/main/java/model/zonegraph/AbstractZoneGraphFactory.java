/*
 * Base for builders that turn one timed automaton into a zone graph of type T, with shared helpers
 * that turn guard, invariant and update labels into DBMs, constraint lists, actions and reset
 * sets. initClocks has to run before the DBM helpers. The helpers size and index every DBM through
 * clocks, which maps clock names to matrix indices. clockToK collects each clock's largest
 * constant for DBM.normK.
 */
package model.zonegraph;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.NTA;
import de.tudarmstadt.es.juppaal.Transition;
import de.tudarmstadt.es.juppaal.labels.Label;
import de.tudarmstadt.es.juppaal.labels.Synchronization;
import de.tudarmstadt.es.juppaal.labels.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import model.zonegraph.action.Actions;
import model.zonegraph.action.CustomAction;
import model.zonegraph.action.IAction;

public abstract class AbstractZoneGraphFactory<T> {

	/**
	 * Maps each clock name to its DBM index. Index 0 stays the reference clock, so named clocks
	 * are numbered from clockToK.size() after initClockToK, which is 1 with the base seeding, in
	 * the order initClocks first meets them.
	 */
	protected BiMap<String, Integer> clocks = HashBiMap.create();
	/**
	 * Maps each DBM index to the largest constant compared against that clock. DBM.normK reads one
	 * entry per index, so every index, including 0, needs an entry.
	 */
	protected final Map<Integer, Integer> clockToK = new HashMap<>();

	/**
	 * Loads the model file at pathTIOA and builds the zone graph of its first automaton only.
	 */
	public T create(String pathTIOA) {
		return create(new NTA(pathTIOA).getAutomata().get(0));
	}

	/**
	 * Creates a new zone graph from the automaton.
	 * 
	 * @return the new zone graph
	 */
	public abstract T create(Automaton automaton);

	/**
	 * Each name in resets must already be registered by initClocks, because its index is looked up
	 * in clocks and unboxed.
	 */
	public void resetDBM(DBM dbm, ClockResetSet resets) {
		for (String clk : resets) {
			dbm.reset(clocks.get(clk), 0);
		}
	}

	/*
	 * Helper functions from here
	 */

	protected DBM dbmFromGuardOrInvariant(@Nullable Label guardOrInvariant) {
		// A missing label yields the unconstrained zone over all known clocks, where each clock is
		// only bounded below by 0.
		if (guardOrInvariant == null) {
			return new DBM(clocks.size());
		}
		return parseTIOAConstraintsToDBM(guardOrInvariant.toString());
	}

	/**
	 * Conjoins every comma-separated atom into one fresh DBM, and null or empty text gives the
	 * unconstrained zone. Example: "x>=2,x<5" yields 2 ≤ x < 5.
	 */
	protected DBM parseTIOAConstraintsToDBM(@Nullable String tioaConstraints) {
		DBM dbm = new DBM(clocks.size());
		if (tioaConstraints != null && !tioaConstraints.isEmpty()) {
			extractConstraints(tioaConstraints).forEach(c -> mergeWithClockConstraint(c, dbm));
		}
		return dbm;
	}

	/**
	 * Maps an atom onto entries of the form x_i - x_j bound. An upper bound goes to (clock, 0),
	 * and a lower bound c is stored negated at (0, clock). EQUALS falls to the default branch and
	 * adds both bounds non-strict. Example: x>3 becomes and(0, id, true, -3), i.e. 0 - x < -3.
	 */
	protected void mergeWithClockConstraint(ClockConstraint constraint, DBM dbm) {
		int clockId = clocks.get(constraint.getClock());
		switch (constraint.getType()) {
		case LESS_THAN:
		case GREATER_THAN:
			switch (constraint.getType()) {
			case LESS_THAN:
				dbm.and(clockId, 0, true, constraint.getBound());
				break;
			case GREATER_THAN:
				dbm.and(0, clockId, true, -constraint.getBound());
				break;
			default:
				throw new AssertionError();
			}
			break;
		case LESS_OR_EQUAL:
		case GREATER_OR_EQUAL:
			switch (constraint.getType()) {
			case LESS_OR_EQUAL:
				dbm.and(clockId, 0, false, constraint.getBound());
				break;
			case GREATER_OR_EQUAL:
				dbm.and(0, clockId, false, -constraint.getBound());
				break;
			default:
				throw new AssertionError();
			}
			break;
		default:
			dbm.and(clockId, 0, false, constraint.getBound());
			dbm.and(0, clockId, false, -constraint.getBound());
			break;
		}
	}

	protected List<ClockConstraint> extractConstraints(@Nullable Label guardOrInvariant) {
		if (guardOrInvariant == null) {
			return new ArrayList<>();
		}
		return extractConstraints(guardOrInvariant.toString());
	}

	/**
	 * Splits on commas only, so every piece must parse as a ClockConstraint, otherwise an
	 * IllegalArgumentException is thrown.
	 */
	private List<ClockConstraint> extractConstraints(@Nullable String tioaConstraints) {
		if (tioaConstraints == null) {
			return new ArrayList<>();
		}
		List<ClockConstraint> constraints = new ArrayList<>(2);
		for (String str : tioaConstraints.split(",")) {
			constraints.add(new ClockConstraint(str));
		}
		return constraints;
	}

	/**
	 * A transition without synchronisation gets a CustomAction placeholder rather than null.
	 */
	protected static IAction extractAction(Transition transition) {
		Synchronization sync = transition.getSync();
		if (sync == null) {
			return new CustomAction("nothing!");
		}
		return Actions.fromString(sync.toString());
	}

	/**
	 * No update label gives an empty, mutable reset set.
	 */
	protected static ClockResetSet extractResets(Transition transition) {
		if (transition.getUpdate() != null) {
			return new ClockResetSet(transition.getUpdate().toString());
		}
		return new ClockResetSet();
	}

	/**
	 * Clears both maps, seeds clockToK, then numbers clocks in encounter order: all location
	 * invariants first, then each transition's guard followed by its update. Example: invariant
	 * x<=5, guard y>2 and update x=0 give x→1 with K 5 and y→2 with K 2.
	 */
	protected void initClocks(Automaton automaton) {
		clocks.clear();
		clockToK.clear();
		// Must run before id is read, since the first free index equals the number of seeded
		// entries.
		initClockToK();
		int id = clockToK.size();
		for (Location loc : automaton.getLocations()) {
			// extract each clock and add to clocks biMap
			id = initClockHelper(id, loc.getInvariant());
		}
		for (Transition tr : automaton.getTransitions()) {
			id = initClockHelper(id, tr.getGuard());
			id = initClockHelper(id, tr.getUpdate());
		}
	}

	/**
	 * Index 0 is the reference clock, and its K counts as infinite, so normK never drops a row-0
	 * bound to infinity.
	 */
	protected void initClockToK() {
		clockToK.put(0, Integer.MAX_VALUE);
	}

	/**
	 * A clock first seen in a reset gets K 0, and a later guard or invariant on it raises K
	 * through the max merge. A getOrDefault result of 0 means the clock is absent, which holds
	 * while index 0 is seeded.
	 */
	private int initClockHelper(int id, Update update) {
		if (update != null) {
			for (String clk : new ClockResetSet(update.toString())) {
				int clkId = clocks.getOrDefault(clk, 0);
				if (clkId == 0) {
					clocks.put(clk, id);
					clockToK.put(id, 0);
					id++;
				}
			}
		}
		return id;
	}

	/**
	 * A known clock keeps the largest bound seen, and a new one takes the bound as its first K.
	 * Empty label text is skipped because parsing "" as a constraint throws.
	 */
	private int initClockHelper(int id, Label invariantOrGuard) {
		if (invariantOrGuard != null) {
			String str = invariantOrGuard.toString();
			if (!str.isEmpty()) {
				for (ClockConstraint constraint : ClockConstraintSet.parseTIOAConstraints(str)) {
					int clkId = clocks.getOrDefault(constraint.getClock(), 0);
					if (clkId > 0) {
						clockToK.merge(clkId, constraint.getBound(), Integer::max);
					} else {
						clocks.put(constraint.getClock(), id);
						clockToK.put(id, constraint.getBound());
						id++;
					}
				}
			}
		}
		return id;
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public BiMap<String, Integer> getClocks() {
		return clocks;
	}

	public Map<Integer, Integer> getClockToK() {
		return clockToK;
	}

	/**
	 * Replaces the whole name mapping without touching clockToK.
	 */
	void setClocks(BiMap<String, Integer> clocks) {
		this.clocks = clocks;
	}

}
