/*
 * Decides whether two zone graphs are bisimilar by walking both from their initial zones in step.
 * A pair of zones passes the local test when both offer the same set of actions. It is then
 * assumed bisimilar, and every successor on each side must be matched by a successor on the other
 * side with an equal action, an equal span and a target pair that also passes. The bisim and
 * notBisim sets are shared across the recursion: bisim holds pairs assumed or proven, so a cycle
 * back to a pair under test succeeds, while notBisim caches failures.
 */
package model.bisim;

import java.util.HashSet;
import java.util.Set;

import model.zonegraph.DBM;
import model.zonegraph.DBMEntry;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.IAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BisimulationChecker {

    private static final Logger logger = LoggerFactory.getLogger(BisimulationChecker.class);

    /**
     * Holds pairs taken as bisimilar, including pairs still being explored; a pair that fails is
     * moved out of this set.
     */
    private final Set<ZonePair> bisim = new HashSet<>();
    private final Set<ZonePair> notBisim = new HashSet<>();


    public boolean check(ZoneGraph<?> p, ZoneGraph<?> q) {

        // Both caches are emptied on each call, so results for an earlier pair of graphs never
        // carry into this one.
        bisim.clear();
        notBisim.clear();

        return check(p.getInitialZone(), q.getInitialZone());
    }


    private boolean check(final Zone p, final Zone q) {

        logger.info("Checking {} and {}: ", p, q);

        ZonePair pq = new ZonePair(p, q);

        // ZonePair ignores order, so a cached result for (q, p) also answers (p, q).
        if (notBisim.contains(pq))
            return false;

        if (bisim.contains(pq)) {
            logger.info("Already checked this pair -> They are bisimilar.");
            return true;
        }

        // This cheap local test runs first: differing action sets rule the pair out without
        // looking at any successor.
        if (!isBisimilar(p, q)) {
            notBisim.add(pq);
            return false;
        }

        // assume that the given pair is bisimilar
        bisim.add(pq);

        // Because pq was marked bisimilar just above, a cycle that reaches this pair again during
        // the successor walk returns true instead of recursing forever.
        Set<ActionTargetPair> pSuccessors = getSuccessors(p);
        Set<ActionTargetPair> qSuccessors = getSuccessors(q);

        logger.info("Going for successors");
        logger.info("   successors of p: {}", pSuccessors);
        logger.info("   successors of q: {}", qSuccessors);

        boolean r = true;

        // Matching runs both ways, and the second pass is skipped once the first fails; on failure
        // checkSuccessors has already moved pq to notBisim.
        if (!checkSuccessors(pq, pSuccessors, qSuccessors)) {
            r = false;
        } else if (!checkSuccessors(pq, qSuccessors, pSuccessors)) {
            r = false;
        }

        if (!r) {
            logger.info("Successors of {} and {} are not bisimilar", p, q);
        }

        return r;
    }


    /**
     * Returns true when each entry of pSuccessors has a partner in qSuccessors with an equal
     * action, an equal span and a target pair that check accepts. An empty pSuccessors passes. On
     * the first unmatched successor, pq moves from bisim to notBisim and false is returned.
     */
    private boolean checkSuccessors(ZonePair pq, Set<ActionTargetPair> pSuccessors, Set<ActionTargetPair> qSuccessors) {

        for (ActionTargetPair pSuccessor : pSuccessors) {

            boolean r = false;

            // The p-side span is computed once per successor, outside the inner loop, because it
            // does not depend on the q side.
            Span pSpan = span(pSuccessor.target.getDBM());

            for (ActionTargetPair qSuccessor : qSuccessors) {

                if (!pSuccessor.action.equals(qSuccessor.action))
                    continue;

                Span qSpan = span(qSuccessor.target.getDBM());

                // Spans act as a quick filter, so only targets with equal width and strictness
                // count are checked recursively.
                if (!pSpan.equals(qSpan))
                    continue;

                logger.info("span( " + pSuccessor.target + " ) = " + pSpan.getDiff() + "; span( " + qSuccessor.target + " ) = " + qSpan.getDiff());
                r = check(pSuccessor.target, qSuccessor.target);

                if (r) {
                    // there is at least one case where the successors are bisimilar
                    break;
                }
            }

            if (!r) {
                // there is no case where the successors of p and q are bisimilar so
                // we set the current pair to be not bisimilar
                bisim.remove(pq);
                notBisim.add(pq);
                return false;
            }
        }

        return true;
    }


    /**
     * Takes the smallest matrix[clk][0] plus matrix[0][clk] over clocks 1 and up, together with
     * the number of strict entries among that pair. For example, entries (5, non-strict) and (-2,
     * strict) give diff 3 and deltas 1. When two clocks tie on diff, the larger deltas wins. With
     * no clock beyond index 0 the result is (Integer.MAX_VALUE, 0).
     */
    private Span span(DBM dbm) {

        DBMEntry[][] matrix = dbm.getElements();

        int minDeltas = 0;
        int minDiff = Integer.MAX_VALUE;

        // first calculate the minimum difference
        for (int clk = 1; clk < matrix.length; clk++) {

            DBMEntry upperBound = matrix[clk][0];
            DBMEntry lowerBound = matrix[0][clk];

            int deltas = 0;
            int diff = upperBound.getBound() + lowerBound.getBound();

            // An infinite upper entry makes the width unbounded, overriding the sum.
            if (upperBound.isInfinite())
                diff = Integer.MAX_VALUE;

            if (upperBound.isStrict())
                deltas++;
            if (lowerBound.isStrict())
                deltas++;

            if (diff < minDiff) {
                minDiff = diff;
                minDeltas = deltas;

            } else if (diff == minDiff && deltas > minDeltas) {
                minDeltas = deltas;
            }
        }

        return new Span(minDiff, minDeltas);
    }


    /**
     * Only the sets of outgoing actions are compared; targets, the number of edges per action and
     * clock constraints play no part.
     */
    private boolean isBisimilar(Zone a, Zone b) {

        Set<IAction> aActions = new HashSet<>();
        Set<IAction> bActions = new HashSet<>();

        for (Edge edge : a.getOutgoingTransitions())
            aActions.add(edge.getAction());

        for (Edge edge : b.getOutgoingTransitions())
            bActions.add(edge.getAction());

        boolean result = aActions.equals(bActions);

        System.out.println("Comparing sets " + aActions + " with " + bActions + " -> They are " + (result ? "equal." : "not equal."));

        return result;
    }


    /**
     * Edges with an equal action and the same target object collapse into one pair.
     */
    public static Set<ActionTargetPair> getSuccessors(Zone zone) {

        Set<ActionTargetPair> successors = new HashSet<>();

        for (Edge edge : zone.getOutgoingTransitions()) {
            successors.add(new ActionTargetPair(edge.getAction(), edge.getTarget()));
        }

        return successors;
    }
}
