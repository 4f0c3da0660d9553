/*
 * Set of zones that maps each zone to itself, so a lookup with an equal zone returns the instance
 * already stored. add and addOrGet raise a modified flag, which only setUnmodified or
 * setModified(false) lower. remove and clear leave the flag as it is.
 */
package model.bisim;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import model.zonegraph.Zone;

public class SetOfZones implements Iterable<Zone> {

    private final Map<Zone, Zone> zones = new HashMap<>();
    private boolean modified;


    public SetOfZones() {}

    public SetOfZones(Zone z) {
        add(z);
    }

    /**
     * Returns a live view: removing from it removes from this set.
     */
    public Set<Zone> toSet() {
        return zones.keySet();
    }

    @Override
    public Iterator<Zone> iterator() {
        return zones.keySet().iterator();
    }

    @Override
    public String toString() {
        return zones.keySet().toString();
    }

    public Zone remove(Zone zone) {
        return zones.remove(zone);
    }

    public void add(Zone zone) {
        if (zones.containsKey(zone)) {
            // Duplicates are refused; addOrGet reuses an equal zone instead.
            throw new RuntimeException(zone + " already in set");
        }

        zones.put(zone, zone);
        modified = true;
    }

    /**
     * Returns the stored equal zone when present and leaves the flag alone. Otherwise it stores
     * and returns the given zone and raises the flag.
     */
    public Zone addOrGet(Zone zone) {

        if (zones.containsKey(zone)) {
            return zones.get(zone);
        }

        zones.put(zone, zone);
        modified = true;

        return zone;
    }

    /**
     * Works like get, but falls back to the given zone instead of null.
     */
    public Zone getOrDefault(Zone zone) {

        if (zones.containsKey(zone)) {
            return zones.get(zone);
        }

        return zone;
    }

    public boolean contains(Zone key) {
        return zones.containsKey(key);
    }

    public Zone get(Zone key) {
        return zones.get(key);
    }

    public int size() {
        return zones.size();
    }

    public void clear() {
        zones.clear();
    }

    /**
     * The copy is shallow: it holds the same zone objects, and its flag starts raised because add
     * sets it.
     */
    public SetOfZones copy() {
        SetOfZones copy = new SetOfZones();

        for (Zone zone : zones.keySet())
            copy.add(zone);

        return copy;
    }

    public boolean isModified() {
        return modified;
    }

    public void setUnmodified() {
        modified = false;
    }

    public void setModified() {
        modified = true;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
