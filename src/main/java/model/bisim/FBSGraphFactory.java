/*
 * Builds the reachable zone graph of an automaton by breadth-first exploration, starting at the
 * initial location with every clock at zero. For each dequeued zone and each outgoing transition,
 * it derives the successor zone, drops it when empty and extrapolates it. It then lets the graph
 * register the zone, records the edge and queues the target. A zone can be queued several times
 * but is expanded only once.
 */
package model.bisim;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Transition;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import model.zonegraph.AbstractZoneGraphFactory;
import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;

public class FBSGraphFactory extends AbstractZoneGraphFactory<ZoneGraph> {

    /**
     * This method computes only the reachable part of the zone graph.
     * @param automaton the automaton to explore
     * @return Resulting zone graph with extrapolated zones.
     */
    @Override
    public ZoneGraph create(Automaton automaton) {

        // create the K array based on all guards, invariants and resets
        // the array will be later used for extrapolating every DBM
        initClocks(automaton);

        // Calling add and poll on the LinkedList gives first-in first-out order, so zones are
        // expanded level by level.
        Deque<Zone> worklist = new LinkedList<>();
        Set<Zone> visited = new HashSet<>();

        Location initialLocation = automaton.getInit();

        // every clock is initialized to 0
        DBM init = DBM.allClocksEqualZero(clocks.size());
        Zone initialZone = new Zone(initialLocation.getName().toString(), init, clocks);

        ZoneGraph zoneGraph = new ZoneGraph<>(initialZone);

        worklist.add(initialZone);

        while (!worklist.isEmpty()) {

            Zone currentZone = worklist.poll();

            if (visited.contains(currentZone)) {
                continue;
            }

            Location currentLocation = automaton.getLocation(currentZone.getState());
            DBM invariant = dbmFromGuardOrInvariant(currentLocation.getInvariant());

            for (Transition transition : currentLocation.getOutgoingTransitions()) {

                DBM guard = dbmFromGuardOrInvariant(transition.getGuard());
                DBM invariantOfTarget = dbmFromGuardOrInvariant(transition.getTarget().getInvariant());
                ClockResetSet resets = extractResets(transition);

                // Cloning leaves the source zone intact. Applying the source invariant after up
                // limits how long time may pass before the guard is taken.
                DBM dbm = currentZone.getDBM().clone();
                dbm.up();
                dbm.and(invariant);
                dbm.and(guard);

                resetDBM(dbm, resets);

                dbm.and(invariantOfTarget);

                // An inconsistent DBM means the transition cannot fire from this zone, so neither
                // a zone nor an edge is created.
                if (!dbm.consistent())
                    continue;

                dbm.normK(clockToK);

                // From here on the zone returned by the graph is used, for the edge and for the
                // worklist, rather than the freshly built one.
                Zone targetZone = zoneGraph.addZoneWithGeneratedId(new Zone(transition.getTarget().getName().toString(), dbm, clocks));

                Edge edge = new Edge(currentZone, targetZone, extractAction(transition), resets, guard);
                currentZone.addOutgoingTransition(edge);
                zoneGraph.addTransition(edge);

                worklist.add(targetZone);
            }

            visited.add(currentZone);
        }

        return zoneGraph;
    }
}
