package model.tioco;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import model.zonegraph.DelayActionPair;

/**
 * Provides static methods to check TIOCO, and related properties, between a given specification and a given implementation.
 */
public class Tioco {

    /**
     * Calculates if TIOCO holds between the output sets of an implementation and a specification.
     *
     * @param outsetImpl the output set of the implementation
     * @param outsetSpec the output set of the specification
     * @return {@code true} if and only if every output of the implementation is contained in the output set of the specification
     */
    public static boolean holds(Collection<DelayActionPair> outsetImpl, Collection<DelayActionPair> outsetSpec) {
        // An empty implementation output set always conforms.
        for (DelayActionPair outputOfImpl : outsetImpl) {
            if (!contains(outsetSpec, outputOfImpl)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if {@code outsetSpec} contains {@code outputOfImpl}.
     *
     * @param outsetSpec   the set that should contain {@code outputOfImpl}
     * @param outputOfImpl the pair that should be in the {@code outsetSpec}
     * @return {@code true} if {@code outputOfImpl} is in {@code outsetSpec}, {@code false} otherwise
     */
    static boolean contains(Collection<DelayActionPair> outsetSpec, DelayActionPair outputOfImpl) {
        // A stream can be traversed only once; each branch below consumes it exactly once.
        Stream<DelayActionPair> relevantPairs = outsetSpec.stream().filter(s -> outputOfImpl.getAction().equals(s.getAction()));

        // For untimed actions, any specification pair with an equal action suffices and delays are
        // ignored.
        if (!outputOfImpl.getAction().isTimed()) {
            return relevantPairs.count() > 0;
        }

        // the action is timed -> the delays of the specification have to enclose the delay of `outputOfImpl`

        MyRangeSet specRange = new MyRangeSet();
        // Specification pairs without a delay add nothing to the range set.
        relevantPairs.map(s -> s.getDelay())
                .filter(Objects::nonNull)
                .forEachOrdered(specRange::add);

        return specRange.encloses(outputOfImpl.getDelay());
    }
}
