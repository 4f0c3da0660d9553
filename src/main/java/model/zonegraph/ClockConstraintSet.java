/*
 * An ordered list of clock constraints that keeps duplicates, built from comma-separated model
 * text and iterated in insertion order.
 */
package model.zonegraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClockConstraintSet implements Iterable<ClockConstraint> {

	private final List<ClockConstraint> constraints = new ArrayList<>();

	/**
	 * Null gives an empty set. Empty text throws, since its single empty piece is not a valid
	 * constraint.
	 */
	public static ClockConstraintSet parseTIOAConstraints(String tioaConstraints) {
		ClockConstraintSet set = new ClockConstraintSet();
		if (tioaConstraints == null) {
			return set;
		}
		for (String str : tioaConstraints.split(",")) {
			set.constraints.add(new ClockConstraint(str));
		}
		return set;
	}

	public void add(ClockConstraintSet set) {
		this.constraints.addAll(set.constraints);
	}

	public void add(ClockConstraint c) {
		this.constraints.add(c);
	}

	public boolean contains(ClockConstraint c) {
		return constraints.contains(c);
	}

	/**
	 * Equality depends on order and multiplicity, so the same atoms listed in a different order
	 * are unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ClockConstraintSet) {
			ClockConstraintSet other = (ClockConstraintSet) obj;
			return this.constraints.equals(other.constraints);
		}
		return false;
	}

	@Override
	public Iterator<ClockConstraint> iterator() {
		return this.constraints.iterator();		
	}
	
	@Override
	public String toString() {
		return constraints.toString();
	}
	
	/**
	 * Returns the backing list, so changes to it change the set.
	 */
	public List<ClockConstraint> getConstraints() {
		return constraints;
	}
	
	public int size() {
		return constraints.size();
	}
}
