/*
 * Comparison operators of a clock constraint, printed as math symbols.
 */
package model.zonegraph;

public enum CmpType {
    LESS_THAN, LESS_OR_EQUAL, EQUALS, GREATER_OR_EQUAL, GREATER_THAN;

    /**
     * ≤ and ≥ print as single characters, unlike the <= and >= that ClockConstraint parses.
     */
    @Override
    public String toString() {
        switch (this){
            case LESS_THAN: return "<";
            case LESS_OR_EQUAL: return "\u2264";
            case EQUALS: return "==";
            case GREATER_OR_EQUAL: return "\u2265";
            case GREATER_THAN: return ">";
            default: throw new UnsupportedOperationException();
        }
    }
}
