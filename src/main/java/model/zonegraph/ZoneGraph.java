package model.zonegraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ZoneGraph<Z extends Zone> {

    private final Z initialZone;
    // Maps each zone to its stored instance, so equal zones resolve to the one already in the graph.
    private Map<Z, Z> zones = new HashMap<>();
    private List<Edge> transitions = new ArrayList<>();

    private int zoneId;

    public ZoneGraph(Z initialZone) {
        this.initialZone = initialZone;
        this.zones.put(initialZone, initialZone);
        // Generated ids count up from the initial zone's id, so the first new zone gets that id
        // plus one.
        this.zoneId = initialZone.getId();
    }

    public Zone getInitialZone() {
        return this.initialZone;
    }

    /**
     * Callers must use the returned object. Only a newly stored zone gets a fresh id; an equal
     * zone keeps its stored instance and id.
     */
    public Z addZoneWithGeneratedId(Z zone) {
        Z mapElem = this.zones.get(zone);
        if (mapElem == null) {
            this.zones.put(zone, zone);
            zone.setId(++this.zoneId);
            return zone;
        } else {
            // return the zone already in place instead of the zone object given as an argument.
            return mapElem;
        }
    }

    public void addZone(Z zone) {
        // Assigns no id. If an equal zone is already stored, its key stays, so getZones still
        // yields the old instance.
        this.zones.put(zone, zone);
    }

    public void addTransition(Edge transition) {
        this.transitions.add(transition);
    }

    public List<Edge> getEdges() {
        return this.transitions;
    }

    public Set<Z> getZones() {
        return this.zones.keySet();
    }

    /**
     * Linear scan that returns the first match, or empty if no zone has this id.
     */
    public Optional<Z> getZoneWithId(int id) {
        return zones.keySet().stream()
                .filter(zone -> zone.getId() == id)
                .findFirst();
    }
}
