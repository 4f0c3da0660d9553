/*
 * Builds the reachable zone graph of an automaton breadth-first, like FBSGraphFactory, but each
 * zone is an HZone whose history grows along every explored transition. Before exploring, it
 * copies the clock map and extrapolation constants and adds a clock χ with an unbounded constant.
 * Zones use the extended clock map, but their DBMs are sized and extrapolated with the base
 * clocks. The source zone, resets, guard and source invariant are handed to each new zone to
 * derive its history.
 */
package model.bisim;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Transition;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import model.zonegraph.AbstractZoneGraphFactory;
import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.Edge;
import model.zonegraph.ZoneGraph;

public class ZoneHistoryGraphFactory extends AbstractZoneGraphFactory<ZoneGraph<HZone>> {

    private BiMap<String, Integer> hClocks;     // extended clocks with chi
    private Map<Integer, Integer> hClockToK;    // k array extended with an entry for chi


    @Override
    public ZoneGraph<HZone> create(Automaton automaton) {

        // create the K array based on all guards, invariants and resets
        // the array will be later used for extrapolating every DBM
        initClocks(automaton);

        // These are copies, so adding χ leaves clocks and clockToK, which the zone DBMs use,
        // untouched.
        hClocks = HashBiMap.create(clocks);
        hClockToK = new HashMap<>(clockToK);

        // add new chi clock
        int chi = hClocks.size() + 1;
        hClocks.put("\u03C7", chi);
        hClockToK.put(chi, Integer.MAX_VALUE);

        Deque<HZone> worklist = new LinkedList<>();
        Set<HZone> visited = new HashSet<>();

        Location initialLocation = automaton.getInit();

        // every clock is initialized to 0
        DBM init = DBM.allClocksEqualZero(clocks.size());
        // The root zone gets an empty history holding this factory, which every later history
        // reuses for resets.
        HZone initialZone = new HZone(initialLocation.getName().toString(), init, hClocks, this);

        ZoneGraph<HZone> zoneGraph = new ZoneGraph<>(initialZone);
        worklist.add(initialZone);

        while (!worklist.isEmpty()) {

            HZone currentZone = worklist.poll();

            // A zone queued more than once is expanded only on its first dequeue.
            if (visited.contains(currentZone)) {
                continue;
            }

            Location currentLocation = automaton.getLocation(currentZone.getState());
            DBM invariant = dbmFromGuardOrInvariant(currentLocation.getInvariant());

            for (Transition transition : currentLocation.getOutgoingTransitions()) {

                DBM guard = dbmFromGuardOrInvariant(transition.getGuard());
                DBM invariantOfTarget = dbmFromGuardOrInvariant(transition.getTarget().getInvariant());
                ClockResetSet resets = extractResets(transition);

                DBM dbm = currentZone.getDBM().clone();
                // The steps follow FBSGraphFactory: delay, source invariant, guard, resets, target
                // invariant. An empty result means the transition cannot fire here.
                dbm.up();
                dbm.and(invariant);
                dbm.and(guard);

                resetDBM(dbm, resets);

                dbm.and(invariantOfTarget);

                if (!dbm.consistent())
                    continue;

                // The base constants are used because the zone DBM is sized for the base clocks
                // only.
                dbm.normK(clockToK);

                // invariant is the source location's invariant, which History applies together
                // with the guard before the resets.
                HZone targetZone = zoneGraph.addZoneWithGeneratedId(
                        new HZone(transition.getTarget().getName().toString(), dbm, hClocks, currentZone, resets, guard, invariant));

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
