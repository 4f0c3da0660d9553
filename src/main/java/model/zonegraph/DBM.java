/*
 * Stores a zone over n clocks as an (n+1)×(n+1) difference bound matrix. Entry [i][j] bounds x_i -
 * x_j, and index 0 is a reference clock fixed at 0, so column 0 holds upper bounds and row 0
 * negated lower bounds. The operations and, up, reset, free, shift and normK change the matrix in
 * place. Emptiness shows as a [0][0] bound other than 0. Entries are DBMEntry objects with final
 * fields, shared between copies.
 */
package model.zonegraph;

import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Map;

public class DBM implements Cloneable {

    /**
     * Number of clocks plus one for the reference clock.
     */
    private final int size;

    private final DBMEntry[][] elements;

    /**
     * Copies all old bounds into the top-left corner. The added clocks keep the constructor
     * defaults and are only bounded below by 0. Example: size 3 with 1 added clock gives size 4.
     */
    public static DBM addClocks(DBM dbm, int numOfClocks) {
        int dim = dbm.size - 1 + numOfClocks;
        DBM expanded = new DBM(dim);
        DBMEntry[][] mat = expanded.elements;
        for (int i = 0; i < dbm.size; i++) {
            for (int j = 0; j < dbm.size; j++) {
                mat[i][j] = dbm.elements[i][j];
            }
        }
        return expanded;
    }

    //creates a dbm with size numOfClocks+1 with all clocks equal zero
    public static DBM allClocksEqualZero(int numOfClocks) {
        DBM dbm = new DBM(numOfClocks);
        for (int clk = 1; clk <= numOfClocks; clk++) {
            // x_i - 0 ≤ 0, together with the default x_i ≥ 0, pins each clock to 0. Propagation
            // inside and makes differences between clocks 0 too.
            dbm.and(clk, 0, false, 0);
        }
        return dbm;
    }


    /**
     * Builds the canonical zone of all non-negative valuations: row 0 and the diagonal are (0,≤),
     * and everything else is infinite. numOfClocks 0 gives a 1×1 matrix.
     */
    public DBM(int numOfClocks) {
        this.size = numOfClocks + 1;
        this.elements = new DBMEntry[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                elements[i][j] = DBMEntry.INFINITY;
            }

        }
        for (int j = 0; j < size; j++) {
            elements[0][j] = DBMEntry.LESS_EQUAL_ZERO;
            elements[j][j] = DBMEntry.LESS_EQUAL_ZERO;
        }
    }

    /**
     * Wraps the given array without copying; clone passes a fresh copy.
     */
    private DBM(DBMEntry[][] elements) {
        this.size = elements.length;
        this.elements = elements;
    }


    /**
     * Makes every row-0 lower bound non-strict while keeping its value, so x > 3 becomes x ≥ 3.
     * [0][0] is included.
     */
    public void relaxLower() {
        for (int i = 0; i < size; i++) {
            elements[0][i] = new DBMEntry(elements[0][i].getBound(), false);
        }
    }

    /**
     * Does the same for the upper bounds in column 0, turning x < 5 into x ≤ 5.
     */
    public void relaxUpper() {
        for (int i = 0; i < size; i++) {
            elements[i][0] = new DBMEntry(elements[i][0].getBound(), false);
        }
    }

    public boolean hasUpperBounds() {
        for (int i = 1; i < size; i++) {
            if (!elements[i][0].isInfinite()) {
                return true;
            }
        }

        return false;
    }


    /**
     * and sets [0][0] to (-1,≤) when a constraint contradicts the zone, and any bound other than 0
     * there reports the zone as empty.
     */
    public boolean consistent() {
        return elements[0][0].getBound() == 0;
    }

    /**
     * Does not respect empty DBM
     */
    public void close() {
        // Floyd–Warshall shortest paths. k must be the outer loop so that paths through
        // intermediate indices 0..k are all tried, which leaves each entry at its tightest implied
        // bound.
        for (int k = 0; k < size; k++) {
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    DBMEntry tmp = elements[i][k].add(elements[k][j]);
                    if (tmp.compareTo(elements[i][j]) < 0) {
                        elements[i][j] = tmp;
                    }
                }
            }
        }
    }

    /**
     * Entrywise comparison for matrices of equal size: a looser or equal bound everywhere means
     * this zone contains other, as long as both are closed.
     */
    public boolean includes(DBM other) {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (this.elements[i][j].compareTo(other.elements[i][j]) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isIncludedBy(DBM other) {
        return other.includes(this);
    }

    /**
     * Lets time elapse by dropping every clock's upper bound. Lower bounds and clock differences
     * stay, and [0][0] is untouched because the loop starts at 1.
     */
    public void up() {
        for (int i = 1; i < size; i++) {
            elements[i][0] = DBMEntry.INFINITY;
        }
    }

    /**
     * Intersects with other entry by entry. Infinite entries of other change nothing because they
     * are never tighter.
     */
    public void and(DBM other) {
    	for (int i = 0; i < size; i++) {
    		for (int j = 0; j < size; j++) {
    			DBMEntry elem = other.elements[i][j];
    			this.and(i, j, elem.isStrict(), elem.getBound());
    		}
		}
    }

    /**
     * x - y </= m
     */
    public void and(int x, int y, boolean strict, int m) {
        DBMEntry newElement = new DBMEntry(m, strict);
        // If the stored bound on y - x plus the new bound on x - y is negative, or zero with a
        // strict side, no valuation satisfies both. Example: x ≥ 5 is [0][x] = (-5,≤), and adding
        // x < 3 gives -5 + 3 = -2, so the zone is marked empty.
        int sum = elements[y][x].add(newElement).getBound();
        if (sum < 0 || (sum == 0 && (elements[y][x].isStrict() || newElement.isStrict()))) {
            elements[0][0] = new DBMEntry(-1, false);
        } else {
            // Only a tighter bound is stored. Paths through x and through y then update every
            // entry, which keeps a closed matrix closed in O(n²) instead of re-running close.
            if (newElement.compareTo(elements[x][y]) < 0) {
                elements[x][y] = newElement;
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        DBMEntry tmp;
                        tmp = elements[i][x].add(elements[x][j]);
                        if (tmp.compareTo(elements[i][j]) < 0) {
                            elements[i][j] = tmp;
                        }
                        tmp = elements[i][y].add(elements[y][j]);
                        if (tmp.compareTo(elements[i][j]) < 0) {
                            elements[i][j] = tmp;
                        }
                    }
                }

            }
        }
    }

    /**
     * Removes all constraints on the clock: its row becomes infinite, and each x_i - x_c takes the
     * bound of x_i - 0, since x_c ≥ 0.
     */
    public void free(int clockId) {
        for (int i = 0; i < size; i++) {
            if (i != clockId) {
                elements[clockId][i] = DBMEntry.INFINITY;
                elements[i][clockId] = elements[i][0];
            }
        }
    }

    /**
     * Sets the clock to newClkValue: row c becomes row 0 plus v, and column c becomes column 0
     * minus v. With v 0 the clock copies the reference clock's bounds. The i = 0 step writes
     * [0][c] before the diagonal step reads it, which gives the diagonal bound 0.
     */
    public void reset(int clockId, int newClkValue) {
        for (int i = 0; i < size; i++) {
        	elements[clockId][i] = elements[0][i].add(new DBMEntry(newClkValue, false));
        	elements[i][clockId] = elements[i][0].add(new DBMEntry(-newClkValue, false));
        }
    }

    /**
     * Extrapolates with per-clock constants. A finite bound above (K_i,≤) becomes infinite, and
     * one below (-K_j,<) is raised to it; close then restores canonical form. clockToK needs an
     * entry for every index. Example with K_x 5: x ≤ 7 becomes unbounded, and x ≥ 7, stored as
     * (-7,≤), becomes (-5,<), i.e. x > 5.
     */
    public void normK(Map<Integer, Integer> clockToK) {
        for (int i = 0; i < size; i++) {
        	DBMEntry ki = new DBMEntry(clockToK.get(i), false);
            for (int j = 0; j < size; j++) {
                DBMEntry elem = elements[i][j];
                if (!elem.isInfinite()) {
                	if (elem.compareTo(ki) > 0) {
                		elements[i][j] = DBMEntry.INFINITY;
                	} else {
	                	DBMEntry kj = new DBMEntry(-clockToK.get(j), true);
	                	if (elem.compareTo(kj) < 0) {
	                		elements[i][j] = kj;
	                	}
                	}
                }
            }
        }
        close();
    }

    /**
     * Adds value to the clock by moving row c and column c, then clamps so that the clock's upper
     * and lower bounds stay at least 0. Example: 2 ≤ x ≤ 4 shifted by -3 gives 0 ≤ x ≤ 1.
     */
    public void shift(int clockId, int value) {
        for (int i = 0; i < size; i++) {
            if (i != clockId) {
                elements[clockId][i] = elements[clockId][i].add(new DBMEntry(value, false));
                elements[i][clockId] = elements[i][clockId].add(new DBMEntry(-value, false));
            }
        }
        elements[clockId][0] = Ordering.<DBMEntry>natural().max(elements[clockId][0], DBMEntry.LESS_EQUAL_ZERO);
        elements[0][clockId] = Ordering.<DBMEntry>natural().min(elements[0][clockId], DBMEntry.LESS_EQUAL_ZERO);
    }

    /**
     * Entry hashes use only the bound, which agrees with equals.
     */
    @Override
    public int hashCode() {
        return Arrays.deepHashCode(elements);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DBM) {
        	DBM other = (DBM) obj;
            return this.size == other.size && Arrays.deepEquals(this.elements, other.elements);
        }
        return false;
    }

    @Override
    public DBM clone() {
        // Creates new outer and inner arrays, but the entries are shared. DBMEntry fields are
        // final, so neither copy can alter an entry of the other.
        DBMEntry[][] copyArr = new DBMEntry[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                copyArr[i][j] = elements[i][j];
            }
        }
        return new DBM(copyArr);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < size; ) {
            str.append(Arrays.toString(elements[i]));
            if (++i < size) {
                str.append(System.lineSeparator());
            }
        }
        return str.toString();
    }

    public int getSize() { return size; }

    /**
     * Returns the live matrix, not a copy, so writes change this DBM.
     */
    public DBMEntry[][] getElements() { return elements; }

}
