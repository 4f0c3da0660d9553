/*
 * Computes the smallest and largest total delay along a given sequence of transitions. It adds an
 * extra clock t at index 1 with extrapolation constant Integer.MAX_VALUE and runs the factories'
 * successor steps over the path. After compute, getMin and getMax hold the bounds as DBM entries,
 * or null when the path cannot be taken.
 */
package model.bisim;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Transition;

import java.util.List;

import model.zonegraph.AbstractZoneGraphFactory;
import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.DBMEntry;

public class PathDelay extends AbstractZoneGraphFactory<Void> {

    private static final int T = 1;

    private DBMEntry min;
    private DBMEntry max;

    public PathDelay(Automaton automaton) {
        initClocks(automaton);
    }

    public void compute(List<Transition> path) {

        // An empty path leaves min and max as they were.
        if (path.isEmpty())
            return;

        DBM dbm = DBM.allClocksEqualZero(clocks.size());

        for (Transition transition : path) {

            DBM guard = dbmFromGuardOrInvariant(transition.getGuard());
            DBM invariantOfSrc = dbmFromGuardOrInvariant(transition.getSource().getInvariant());
            DBM invariantOfTarget = dbmFromGuardOrInvariant(transition.getTarget().getInvariant());
            ClockResetSet resets = extractResets(transition);

            // The steps run in the order of a zone successor: delay, source invariant, guard,
            // resets, target invariant.
            dbm.up();
            dbm.and(invariantOfSrc);
            dbm.and(guard);

            resetDBM(dbm, resets);

            dbm.and(invariantOfTarget);

            // Once any step is empty, the path is infeasible, so both results become null and the
            // remaining transitions are skipped.
            if (!dbm.consistent()) {
                max = null;
                min = null;
                return;
            }

            dbm.normK(clockToK);
        }

        min = dbm.getElements()[0][T];
        // The bound of entry [0][T] is negated to give the lower limit, and its strictness is
        // kept; an entry (-3, strict) becomes (3, strict).
        min = new DBMEntry(-min.getBound(), min.isStrict());
        max = dbm.getElements()[T][0];
    }


    @Override
    protected void initClockToK() {
        super.initClockToK();

        // add the extra clock t with an unbounded K
        clocks.put("t", T);
        clockToK.put(T, Integer.MAX_VALUE);
    }


    @Override
    public Void create(Automaton automaton) { throw new UnsupportedOperationException(); }


    public DBMEntry getMin() {
        return min;
    }

    public DBMEntry getMax() {
        return max;
    }
}
