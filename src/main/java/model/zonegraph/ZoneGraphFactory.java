package model.zonegraph;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Transition;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import model.zonegraph.action.Actions;

/**
 * Creates a zone graph from a UPPAAL automaton, i.e. a TIOA.
 */
public class ZoneGraphFactory extends AbstractZoneGraphFactory<ZoneGraph> {

    /**
     * Generates a {@link ZoneGraph} out of {@link Automaton} by the following algorithm:
     * <p>
     * <ul>
     * <li>Calculate initial zone z_init of the initial location L_init
     * <li> add z_init to the worklist.
     * <li> while the worklist is not empty
     * <ul>
     * <li> take z from the worklist; if z was not visited yet, generate z_time:
     * <li>   - for each clock, remove upper bound
     * <li>   - add invariant of the active location
     * <li> Calculate all successors Zs of z, determined by outgoing transitions
     * <li> For each z_succ in Zs do the following:
     * <ul>
     * <li> apply guard and clock resets
     * <li> add constraints to z_succ according to invariant of target location
     * <li> if consistent, normalize and add z_succ to the worklist
     * </ul>
     * <li> mark z as visited
     * </ul>
     * </ul>
     */
    @Override
    public ZoneGraph create(Automaton automaton) {
        this.initClocks(automaton);

        Location initialLocation = automaton.getInit();
        // The initial zone starts with every clock equal to zero.
        DBM dbmInit = DBM.allClocksEqualZero(clocks.size());
        Zone initialZone = new Zone(initialLocation.getName().toString(), dbmInit, clocks);
        ZoneGraph zoneGraph = new ZoneGraph<>(initialZone);

        List<Zone> visitedZones = new ArrayList<>();
        LinkedList<Zone> worklist = new LinkedList<>();
        worklist.add(initialZone);

        // A do-while is fine here because the worklist is never empty on entry.
        do {
            Zone currentZone = worklist.remove();
            // List.contains uses equals(), not ==!
            if (visitedZones.contains(currentZone)) {
                continue;
            }
            DBM dbm;
            Location currentLocation = automaton.getLocation(currentZone.getState());

            // Cloned because the zone's DBM feeds its equals and hashCode and is used as a map
            // key; mutating it in place would corrupt the lookup.
            DBM dbmUp = currentZone.getDBM().clone();
            // Elapse zone (remove upper bounds from clocks)
            dbmUp.up();
            // Add the invariant of the current location.
            if (currentLocation.getInvariant() != null) {
                DBM dbmInvariant = this.parseTIOAConstraintsToDBM(currentLocation.getInvariant().toString());
                dbmUp.and(dbmInvariant);
            }
            Zone zUp = new Zone(currentZone.getState(), dbmUp, clocks);
            // The edge must point at the stored instance, not the freshly built duplicate.
            zUp = zoneGraph.addZoneWithGeneratedId(zUp);
            // If zUp equals currentZone, this is a self-loop, which getSuccessors filters out.
            Edge epsilonTransition = new Edge(currentZone, zUp, Actions.EPSILON);
            // Only outgoing lists are filled here, so zones built by this method report no
            // predecessors.
            currentZone.addOutgoingTransition(epsilonTransition);
            zoneGraph.addTransition(epsilonTransition);
            worklist.add(zUp);

            for (Transition transition : currentLocation.getOutgoingTransitions()) {
                DBM guard = this.dbmFromGuardOrInvariant(transition.getGuard());
                DBM invariantOfTarget = this.dbmFromGuardOrInvariant(transition.getTarget().getInvariant());
                // Discrete steps start from the undelayed zone; steps after a delay are taken when
                // zUp itself is dequeued.
                dbm = currentZone.getDBM().clone();
                dbm.and(guard);
                ClockResetSet resets;
                if (transition.getUpdate() != null) {
                    resets = new ClockResetSet(transition.getUpdate().toString());
                    // The guard was applied before the resets, so it tests pre-reset clock values,
                    // while the target invariant below tests post-reset values.
                    resetDBM(dbm, resets);
                } else {
                    resets = new ClockResetSet();
                }
                // Add invariant of the target; consistency is checked below.
                dbm.and(invariantOfTarget);
                // An inconsistent result means the transition is not enabled from this zone, so no
                // edge or zone is created.
                if (dbm.consistent()) {
                    // Normalizing against each clock's maximum constant bounds the number of
                    // distinct zones, which the worklist relies on to empty.
                    dbm.normK(clockToK);
                    Zone targetZone = new Zone(transition.getTarget().getName().toString(), dbm, clocks);
                    targetZone = zoneGraph.addZoneWithGeneratedId(targetZone);
                    // The edge keeps the guard and resets themselves, not the resulting zone
                    // constraints.
                    Edge newTransition = new Edge(currentZone, targetZone, extractAction(transition), resets, guard);
                    currentZone.addOutgoingTransition(newTransition);
                    zoneGraph.addTransition(newTransition);
                    worklist.add(targetZone);
                }
            }
            visitedZones.add(currentZone);
        } while (!worklist.isEmpty());

        return zoneGraph;
    }

}
