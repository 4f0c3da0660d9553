/*
 * Checks the difference-bound matrix operations: conjunction, consistency, reset, letting time
 * pass, inclusion and normalisation by maximal constants. It also checks how clock constraints and
 * reset sets are parsed, and which written forms are rejected.
 */
package model.zonegraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ZoneGraphRulesTest {

	/** x - y ≤ m (or &lt; m) as stored in the DBM */
	private static void assertEntry(DBM dbm, int x, int y, int m, boolean strict) {
		// Entry [x][y] bounds clock x minus clock y, with index 0 the constant zero clock.
		assertEquals(new DBMEntry(m, strict), dbm.getElements()[x][y]);
	}

	@Test
	void dbmOperations() {
		// and: 2 ≤ x ≤ 3 is consistent, adding x > 5 is not
		DBM dbm = new DBM(1);
		// [1][0] ≤ 3 gives x ≤ 3, and [0][1] ≤ −2 gives −x ≤ −2, that is x ≥ 2.
		dbm.and(1, 0, false, 3);
		dbm.and(0, 1, false, -2);
		assertTrue(dbm.consistent());
		DBM empty = dbm.clone();
		// 0 − x < −5 means x > 5, which can't hold together with x ≤ 3.
		empty.and(0, 1, true, -5);
		assertFalse(empty.consistent());

		// reset: x = 0, y keeps its bounds and the difference follows
		DBM two = DBM.allClocksEqualZero(2);
		// After up and x ≤ 3 both clocks lie between 0 and 3; resetting x leaves y ≤ 3 and y − x ≤
		// 3.
		two.up();
		two.and(1, 0, false, 3);
		two.reset(1, 0);
		assertEntry(two, 1, 0, 0, false);
		assertEntry(two, 2, 0, 3, false);
		assertEntry(two, 2, 1, 3, false);

		// up: only the upper bounds go
		DBM zero = DBM.allClocksEqualZero(1);
		DBM up = zero.clone();
		up.up();
		// The upper bound of x becomes infinite while x ≥ 0 is kept.
		assertTrue(up.getElements()[1][0].isInfinite());
		assertEntry(up, 0, 1, 0, false);
		assertFalse(up.hasUpperBounds());
		// includes and isIncludedBy are converses: the time-elapsed zone contains the point zone,
		// not the other way round.
		assertTrue(up.includes(zero));
		assertFalse(zero.includes(up));
		assertTrue(zero.isIncludedBy(up));

		// normK: bounds above k are dropped, lower bounds above k become > k
		DBM big = new DBM(1);
		// 10 ≤ x ≤ 12 with k = 5 for clock 1: the upper bound 12 exceeds 5 and becomes infinite,
		// and x ≥ 10 becomes x > 5, stored as −5 strict.
		big.and(0, 1, false, -10);
		big.and(1, 0, false, 12);
		big.normK(Map.of(0, Integer.MAX_VALUE, 1, 5));
		assertTrue(big.getElements()[1][0].isInfinite());
		assertEntry(big, 0, 1, -5, true);
	}

	@Test
	void clockConstraintParsing() {
		ClockConstraint c = new ClockConstraint(" x >= 2");
		assertEquals("x", c.getClock());
		assertEquals(CmpType.GREATER_OR_EQUAL, c.getType());
		assertEquals(2, c.getBound());
		assertEquals(CmpType.LESS_THAN, new ClockConstraint("y<5").getType());
		assertEquals(CmpType.EQUALS, new ClockConstraint("y==5").getType());
		// Splitting x == 2 gives x < 2, x == 2 and x > 2, in that order.
		assertEquals(List.of(new ClockConstraint("x<2"), new ClockConstraint("x==2"), new ClockConstraint("x>2")),
				new ClockConstraint("x==2").calculateSplit());
		assertEquals(2, ClockConstraintSet.parseTIOAConstraints("x>=2, y<5").size());
		// "=>" is no operator, negative bounds are refused, and constraints joined with && are not
		// parsed; only commas separate them.
		assertThrows(IllegalArgumentException.class, () -> new ClockConstraint("x=>2"));
		assertThrows(IllegalArgumentException.class, () -> new ClockConstraint("x<=-1"));
		assertThrows(IllegalArgumentException.class, () -> ClockConstraintSet.parseTIOAConstraints("x>1 && y<2"));
	}

	@Test
	void clockResetSetParsing() {
		ClockResetSet resets = new ClockResetSet("x = 0, y = 0");
		assertTrue(resets.contains("x"));
		assertTrue(resets.contains("y"));
		// Empty text gives an empty set; each reset must set a clock to 0 and be written with a
		// plain =.
		assertFalse(new ClockResetSet("").iterator().hasNext());
		assertThrows(IllegalArgumentException.class, () -> new ClockResetSet("x = 1"));
		assertThrows(IllegalArgumentException.class, () -> new ClockResetSet("x := 0"));
	}
}
