/*
 * A single DBM bound: an integer with a strictness flag (< or ≤), where Integer.MAX_VALUE means no
 * bound. The ordering puts tighter bounds first so that DBM can keep minima.
 */
package model.zonegraph;

public class DBMEntry implements Comparable<DBMEntry> {

    private final int bound;
    private final boolean strict;
    /**
     * Infinity, whatever the flag; compareTo and equals ignore strictness for it.
     */
    public static final DBMEntry INFINITY = new DBMEntry(Integer.MAX_VALUE, false);
    /**
     * (0,≤), the default lower bound and the diagonal value.
     */
    public static final DBMEntry LESS_EQUAL_ZERO = new DBMEntry(0, false);

    public DBMEntry(int bound, boolean strict) {
        this.bound = bound;
        this.strict = strict;
    }

    @Override
    public int compareTo(DBMEntry other) {
    	// A smaller bound is tighter, and at equal bounds the strict one is tighter. Example:
    	// (3,<) < (3,≤) < (4,<), and every finite entry ranks below infinity.
    	if (this.isInfinite() && other.isInfinite()) {
    		return 0;
    	}
        if (this.isInfinite()) {
            return +1;
        }
        if (other.isInfinite()) {
            return -1;
        }
        if (this.bound < other.bound) {
            return -1;
        }
        if (this.bound > other.bound) {
            return +1;
        }
        if (this.strict && !other.strict) {
            return -1;
        }
        if (!this.strict && other.strict) {
            return +1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DBMEntry) {
        	DBMEntry other = (DBMEntry) obj;
            // Two infinite entries are equal whatever their flags, matching compareTo.
            if (this.bound == other.bound) {
                if (this.isInfinite()) {
                    return true;
                } else {
                    return this.strict == other.strict;
                }
            }
        }
        return false;
    }

    public DBMEntry add(DBMEntry other) {
        // Infinity absorbs any addend. Otherwise the bounds add, and the result is strict if
        // either side is. Example: (3,<) + (-1,≤) = (2,<).
        if (this.bound == Integer.MAX_VALUE || other.bound == Integer.MAX_VALUE) {
            return INFINITY;
        }
        if (this.strict || other.strict) {
            return new DBMEntry(this.bound + other.bound, true);
        } else {
            return new DBMEntry(this.bound + other.bound, false);
        }
    }


    public boolean isInfinite() {
        return bound == Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        // Prints forms such as (5,<) or (∞,≤).
        StringBuilder str = new StringBuilder();
        str.append('(');
        if (bound == Integer.MAX_VALUE) {
            str.append('∞');
        } else {
            str.append(bound);
        }
        str.append(',');
        if (strict) {
            str.append('<');
        } else {
            str.append('≤');
        }
        str.append(')');
        return str.toString();
    }

    /**
     * Uses only the bound, so entries that equals treats alike, including infinities with
     * different flags, hash alike.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(bound);
    }


    public int getBound() {
        return bound;
    }

    public boolean isStrict() {
        return strict;
    }
}
