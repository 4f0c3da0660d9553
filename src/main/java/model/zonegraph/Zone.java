/*
 * A node of a zone graph: a named automaton state paired with a DBM of clock constraints, plus
 * lists of incoming and outgoing edges. Equality and hashing use only the state name and the DBM,
 * not the edges, clocks or id. A zone reached twice with equal constraints therefore matches the
 * earlier one in hash-based collections. The clock name-to-index map turns the DBM into readable
 * constraints, with row and column 0 used as the reference for single-clock bounds.
 */
package model.zonegraph;

import com.google.common.collect.BiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class Zone {

    /**
     * Name of the TA state
     */
    private final String state;

    /**
     * Reference to the encoded clock constraints
     */
    private final DBM dbm;

    /**
     * These lists change only through the add methods, which check the endpoint; the getters
     * return the lists themselves, not copies.
     */
    private final transient List<Edge> outgoingTransitions = new ArrayList<>();
    private final transient List<Edge> incomingTransitions = new ArrayList<>();

    /**
     * This map stays null under the two-argument constructor until setClocks is called, and
     * printing needs it.
     */
    private transient BiMap<String, Integer> clocks;

    private int id;

    /**
     * Creates a new zone.
     *
     * @param nameOfState Name of a TA state
     * @param dbm         Constraints
     */
    public Zone(String nameOfState, DBM dbm) {
        this.state = nameOfState;
        this.dbm = dbm;
    }

    public Zone(String nameOfState, DBM dbm, BiMap<String, Integer> clocks) {
        this.state = nameOfState;
        this.clocks = clocks;
        this.dbm = dbm;
    }

    /**
     * The set also merges neighbours reached by several edges into one entry.
     */
    public Set<Zone> getPredecessors() {
        return this.incomingTransitions.stream()
                .map(edge -> edge.getSource())
                .filter(zone -> zone != this) // stripping away self-references such as the epsilon-edge
                .collect(Collectors.toSet());
    }

    public Set<Zone> getSuccessors() {
        return this.outgoingTransitions.stream()
                .map(edge -> edge.getTarget())
                .filter(zone -> zone != this)
                .collect(Collectors.toSet());
    }

    public void addOutgoingTransition(Edge transition) {
        // The check is by identity, not equals, so the edge must be built with this exact zone
        // instance.
        if (transition.getSource() != this) {
            throw new RuntimeException();
        }
        this.outgoingTransitions.add(transition);
    }

    public void addIncomingTransition(Edge transition) {
        if (transition.getTarget() != this) {
            throw new RuntimeException();
        }
        this.incomingTransitions.add(transition);
    }

    /**
     * Simple state label with constraints
     *
     * @return State that is active<br>
     *         Constraints that must be satisfied
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("(").append(this.state).append("; ");
        this.dbmToString(str, this.dbm);
        str.append(")");

        return str.toString();
    }

    /**
     * Appends one constraint per clock from row x, column 0 and row 0, column x, then one per
     * clock pair i < j, each followed by "; ", and finally cuts the trailing separator. For
     * example, with x at index 1 and y at 2, the size is 3 and the output lists x, then y, then x
     * - y.
     */
    public void dbmToString(StringBuilder str, DBM dbm) {
        int size = dbm.getSize();
        DBMEntry[][] elements = dbm.getElements();
        BiMap<Integer, String> invClocks = clocks.inverse();

        for (int x = 1; x < size; x++) {
            str.append(dbmEntryToString(invClocks.get(x), elements[x][0], elements[0][x])).append("; ");
        }
        for (int i = 1; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                str.append(dbmEntryToString(invClocks.get(i), invClocks.get(j), elements[i][j], elements[j][i])).append("; ");
            }
        }
        str.setLength(str.length() - 2);
    }

    private static StringBuilder dbmEntryToString(String clockX, DBMEntry xz, DBMEntry zx) {
        StringBuilder str = new StringBuilder();

        // Matching magnitudes pin the clock, e.g. xz = 3 and zx = -3 print "x = 3".
        if (xz.getBound() == -zx.getBound()) {
            str.append(clockX).append(" = ").append(xz.getBound());
        } else {
            // The lower bound is printed as -zx, e.g. a non-strict zx of -2 gives "2 ≤ ". It is
            // omitted only when zx is non-negative and non-strict while the upper bound is finite.
            if (zx.getBound() < 0 || zx.isStrict() || xz.isInfinite()) {
                str.append(-zx.getBound());
                if (zx.isStrict()) {
                    str.append(" < ");
                } else {
                    str.append(" ≤ ");
                }
            }

            str.append(clockX);
            // An infinite upper bound prints nothing after the name, as in "2 ≤ x".
            if (!xz.isInfinite()) {
                if (xz.isStrict()) {
                    str.append(" < ");
                } else {
                    str.append(" ≤ ");
                }
                str.append(xz.getBound());
            }
        }

        return str;
    }

    private static StringBuilder dbmEntryToString(String clockX, String clockY, DBMEntry xy, DBMEntry yx) {
        StringBuilder str = new StringBuilder();

        String xMinusy = clockX + " - " + clockY;
        // Opposite bounds fix the difference, e.g. xy = 1 and yx = -1 print "x - y = 1".
        if (xy.getBound() == -yx.getBound()) {
            str.append(xMinusy).append(" = ").append(xy.getBound());
        } else {
            String yMinusx = clockY + " - " + clockX;
            // Each finite side becomes its own constraint, and the two are joined by "; " only
            // when both are present. If both sides are infinite, the entry is empty.
            if (!yx.isInfinite()) {
                str.append(yMinusx);
                if (yx.isStrict()) {
                    str.append(" < ");
                } else {
                    str.append(" ≤ ");
                }
                str.append(yx.getBound());
            }
            if (!xy.isInfinite()) {
                if (!yx.isInfinite()) {
                    str.append("; ");
                }
                str.append(xMinusy);
                if (xy.isStrict()) {
                    str.append(" < ");
                } else {
                    str.append(" ≤ ");
                }
                str.append(xy.getBound());
            }
        }

        return str;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Zone) {
            Zone other = (Zone) obj;
            // Zones with different state names are unequal even if their DBMs match.
            if (this.state.equals(other.state)) {
                return this.dbm.equals(other.dbm);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.state, this.dbm);
    }

    public String getState() {
        return this.state;
    }

    public List<Edge> getOutgoingTransitions() {
        return this.outgoingTransitions;
    }

    public List<Edge> getIncomingTransitions() {
        return this.incomingTransitions;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DBM getDBM() {
        return this.dbm;
    }

    public void setClocks(BiMap<String, Integer> clocks) {
        this.clocks = clocks;
    }

    public BiMap<String, Integer> getClocks() {
        return this.clocks;
    }

}
