/*
 * Unordered pair of zones compared by identity, so (a, b) equals (b, a). The hash sums both
 * identity hashes and so does not depend on order either. BisimulationChecker keys its caches on
 * this type.
 */
package model.bisim;

import model.zonegraph.Zone;

public class ZonePair {

    private final Zone first;
    private final Zone second;


    public ZonePair(Zone first, Zone second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ZonePair) {
            ZonePair other = (ZonePair) obj;

            return (first == other.first && second == other.second)
                    || (first == other.second && second == other.first);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(first) + System.identityHashCode(second);
    }

}
