/*
 * Holds a zone's smallest clock width and how many strict bounds go with it, as produced by
 * BisimulationChecker. Spans are equal only when both numbers match.
 */
package model.bisim;

public class Span {

    private final int diff;
    private final int deltas;


    public Span(int diff, int deltas) {
        this.diff = diff;
        this.deltas = deltas;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Span) {
            Span other = (Span) obj;
            return diff == other.diff && deltas == other.deltas;
        }
        return false;
    }

    public int getDiff() {
        return diff;
    }

    public int getDeltas() {
        return deltas;
    }
}
