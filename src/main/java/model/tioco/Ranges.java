package model.tioco;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import java.util.Random;

import model.zonegraph.DBMEntry;

public abstract class Ranges {

	/**
	 * Returns a Range representing the upper and lower bound. An upper bound
	 * of {@link Integer#MAX_VALUE} means the range is unbounded above.
	 */
	public static Range<Integer> rangeFromBounds(int lowerBound, int upperBound, boolean lowerBoundStrict,
			boolean upperBoundStrict) {
		// With an unbounded upper end, upperBoundStrict is ignored.
		if (upperBound == Integer.MAX_VALUE) {
			return Range.downTo(lowerBound, lowerBoundStrict ? BoundType.OPEN : BoundType.CLOSED);
		} else {
			return Range.range(lowerBound, lowerBoundStrict ? BoundType.OPEN : BoundType.CLOSED, upperBound,
					upperBoundStrict ? BoundType.OPEN : BoundType.CLOSED);
		}
	}

	/**
	 * Returns a Range built from both DBMEntries
	 * 
	 * @param lower
	 *            DBMEntry that gives the lower bound of this range
	 * @param upper
	 *            DBMEntry that gives the upper bound of this range
	 * @return a Range built from both DBMEntries
	 */
	public static Range<Integer> rangeFromDBMEntries(DBMEntry lower, DBMEntry upper) {
		return rangeFromBounds(lower.getBound(), upper.getBound(), lower.isStrict(),
				upper.isStrict());
	}

	/**
	 * Picks a random element of the range
	 * 
	 * If the upper bound is {@link Integer#MAX_VALUE}, that value itself is
	 * excluded to avoid an overflow.
	 */
	public static Range<Integer> pickRandomElement(Range<Integer> range) {
		int min = extractLowerBound(range);
		int max = extractUpperBound(range);

		// An open range with no integer inside, such as (3, 4), gives min 4 and max 3 and lands
		// here.
		if (max < min) {
			throw new IllegalArgumentException(
					"Lower bound is higher than upper: " + range);
		} else {
			int random = max;
			if (max != min) {
				if (max == Integer.MAX_VALUE) {
					max--;
				}
				// For example, [2, 5] gives 2 + nextInt(4), that is 2 to 5; lowering MAX_VALUE
				// keeps max - min + 1 from overflowing when min is 0.
				random = min + new Random().nextInt(max - min + 1);
			}

			return Range.singleton(random);
		}

	}

	/**
	 * Shrinks range to its lower bound
	 */
	public static Range<Integer> reduceToLowerBound(Range<Integer> range) {
		return Range.singleton(extractLowerBound(range));
	}

	/**
	 * Extracts lower bound
	 */
	public static int extractLowerBound(Range<Integer> range) {
		// A missing lower bound gives 0; an open bound moves to the next integer, so (3 gives 4.
		int min = 0;
		if (range.hasLowerBound()) {
			min = range.lowerEndpoint();
			if (range.lowerBoundType() == BoundType.OPEN) {
				min++;
			}
		}
		return min;
	}

	/**
	 * Extracts upper bound
	 */
	public static int extractUpperBound(Range<Integer> range) {
		// A missing upper bound gives MAX_VALUE; an open bound moves to the previous integer, so
		// 5) gives 4.
		int max = Integer.MAX_VALUE;
		if (range.hasUpperBound()) {
			max = range.upperEndpoint();
			if (range.upperBoundType() == BoundType.OPEN) {
				max--;
			}
		}
		return max;
	}
}
