/*
 * Keeps integer ranges in a sorted map keyed by their lower bound, in the manner of a Guava range
 * set. Adding a range first widens it to absorb any stored range it overlaps or touches on the
 * integers, then removes the absorbed entries and stores the merged range. Because merged ranges
 * replace their parts, an enclosure query needs to inspect only one floor entry.
 */
package model.tioco;

import com.google.common.base.Preconditions;
import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class MyRangeSet {

	/**
	 * Ordered by Bound.compareTo, so lowerEntry and floorEntry find the neighbours of a lower
	 * bound.
	 */
	private final NavigableMap<Bound, Range<Integer>> rangesByLowerBound = new TreeMap<>();

	/**
	 * A range endpoint: an integer value and whether that value itself is excluded (strict, i.e.
	 * open).
	 */
	private static class Bound implements Comparable<Bound> {
		public static final Bound LOWEST = new Bound(Integer.MIN_VALUE, false);
		public static final Bound HIGHEST = new Bound(Integer.MAX_VALUE, false); // never use
																					// >
																					// for
																					// upper
																					// highest-bound,
																					// only
																					// >=
		public final int bound;
		public final boolean strict;

		public Bound(int bound, boolean strict) {
			this.bound = bound;
			this.strict = strict;
		}

		@Override
		public int compareTo(Bound o) {
			return compareToHelper(o, false);
		}

		public int compareToUpper(Bound o) {
			return compareToHelper(o, true);
		}

		/**
		 * Value decides first; at equal values a strict lower bound sorts after an inclusive one
		 * ((3 starts later than [3), while a strict upper bound sorts before one (3) ends earlier
		 * than 3]).
		 */
		private int compareToHelper(Bound o, boolean upper) {
			if (bound < o.bound) {
				return -1;
			} else if (bound > o.bound) {
				return 1;
			} else {
				if (upper) {
					if (strict && !o.strict) {
						return -1;
					} else if (!strict && o.strict) {
						return 1;
					}
				} else {
					if (strict && !o.strict) {
						return 1;
					} else if (!strict && o.strict) {
						return -1;
					}
				}
				return 0;
			}
		}

		@Override
		public boolean equals(Object obj) {
			// to ignore ∞'s strictness
			if (obj instanceof Bound) {
				Bound o = (Bound) obj;
				// At Integer.MIN_VALUE or Integer.MAX_VALUE strictness is ignored, so LOWEST
				// equals any bound with that value.
				if (bound == o.bound) {
					return (bound == Integer.MAX_VALUE || bound == Integer.MIN_VALUE)
							? true : (strict == o.strict);
				}
			}
			return false;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append('(');
			if (bound == Integer.MAX_VALUE) {
				builder.append('∞');
			} else if (bound == Integer.MIN_VALUE) {
				builder.append("-∞");
			} else {
				builder.append(bound);
			}
			builder.append(',');
			if (strict) {
				builder.append('<');
			} else {
				builder.append('≤');
			}
			builder.append(')');

			return builder.toString();
		}
	}

	private static Bound extractLower(Range<Integer> range) {
		if (range.hasLowerBound()) {
			return new Bound(range.lowerEndpoint(), range.lowerBoundType() == BoundType.OPEN);
		} else {
			return Bound.LOWEST;
		}
	}

	private static Bound extractUpper(Range<Integer> range) {
		if (range.hasUpperBound()) {
			return new Bound(range.upperEndpoint(), range.upperBoundType() == BoundType.OPEN);
		} else {
			return Bound.HIGHEST;
		}
	}

	/**
	 * Ranges.rangeFromBounds treats an upper value of Integer.MAX_VALUE as unbounded, so HIGHEST
	 * turns back into an open-ended range.
	 */
	private static Range<Integer> rangefromBounds(Bound lower, Bound upper) {
		return Ranges.rangeFromBounds(lower.bound, upper.bound, lower.strict,
				upper.strict);
	}

	public void add(Range<Integer> rangeToAdd) {
		if (rangeToAdd == null || rangeToAdd.isEmpty()) {
			return;
		}

		Bound lbToAdd = extractLower(rangeToAdd);
		Bound ubToAdd = extractUpper(rangeToAdd);

		// the highest lower bound of a range that still joins one ending at ubToAdd,
		// e.g. [3, .. for .., 3) and [5, .. for .., 4]
		Bound ubAsLower = ubToAdd.strict || ubToAdd.bound == Integer.MAX_VALUE
				? new Bound(ubToAdd.bound, false) : new Bound(ubToAdd.bound + 1, false);

		// check range to left
		Map.Entry<Bound, Range<Integer>> entryBelowLB = rangesByLowerBound.lowerEntry(lbToAdd);
		// Finds the stored range that starts latest while still able to join on the right; adding
		// [1, 4] gives ubAsLower [5, so a stored [5, 9] is found.
		Map.Entry<Bound, Range<Integer>> entryBelowUB = rangesByLowerBound.floorEntry(ubAsLower);

		if (entryBelowLB != null) {
			Range<Integer> rangeBelowLB = entryBelowLB.getValue();
			Bound lb = extractLower(rangeBelowLB);
			Bound ub = extractUpper(rangeBelowLB);
			// merge if the ranges overlap or are adjacent on the integers,
			// e.g. [.., 1] and [2, ..]
			if (ub.compareToUpper(new Bound(lbToAdd.bound, !lbToAdd.strict)) >= 0
					|| (lbToAdd.bound - ub.bound == 1 && !lbToAdd.strict && !ub.strict)) {
				// Starting at the neighbour's lower bound puts the neighbour's key inside the
				// cleared submap, so it is replaced by the merged range.
				lbToAdd = lb;
			}
		}

		// check range to right
		if (entryBelowUB != null) {
			Range<Integer> rangeBelowUB = entryBelowUB.getValue();
			Bound ub = extractUpper(rangeBelowUB);
			if (ub.compareToUpper(ubToAdd) >= 0) {
				// Keeps the larger upper end: adding [1, 4] next to [5, 9] yields [1, 9]; a stored
				// range ending earlier leaves ubToAdd unchanged.
				ubToAdd = ub;
			}
		}

		// clear all ranges whose lower bound is in [lbToAdd, ubAsLower]
		rangesByLowerBound.subMap(lbToAdd, true, ubAsLower, true).clear();

		// save range
		Range<Integer> newRange = rangefromBounds(lbToAdd, ubToAdd);
		if (!newRange.isEmpty()) {
			rangesByLowerBound.put(lbToAdd, newRange);
		}
	}

	/**
	 * Returns {@code true} if there exists a member of this range set that
	 * {@linkplain Range#encloses encloses} {@code range}.
	 */
	public boolean encloses(Range<Integer> range) {
		Preconditions.checkNotNull(range);

		// A stored range starting after the query's lower bound cannot enclose it, so the latest
		// range starting at or before it is the candidate.
		Map.Entry<Bound, Range<Integer>> floorEntry = rangesByLowerBound.floorEntry(extractLower(range));
		return floorEntry != null && floorEntry.getValue().encloses(range);
	}

	public Collection<Range<Integer>> asRanges() {
		// A live view of the map in lower-bound order; later add calls show up in it.
		return rangesByLowerBound.values();
	}

}
