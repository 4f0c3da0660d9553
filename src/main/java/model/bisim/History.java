/*
 * Keeps, for one zone, a list of DBMs that each have one clock beyond the zone's own, with one
 * entry added per explored transition. A successor's history deep-copies the parent's list, lets
 * every copied element pass time and restricts it to the new target zone. It then appends one
 * element for the transition just taken. Resets go through the shared factory.
 */
package model.bisim;

import java.util.ArrayList;
import java.util.List;

import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;

public class History implements Comparable<History> {

    /**
     * The factory is used only for resetDBM, and derived histories share the same one.
     */
    private ZoneHistoryGraphFactory factory;
    private List<DBM> elements = new ArrayList<>();


    public History(ZoneHistoryGraphFactory factory) {
        this.factory = factory;
    }

    /**
     * Cloning each element keeps the parent zone's history unchanged when this one is updated.
     */
    public History(History h, DBM src, DBM target, ClockResetSet resets, DBM guard, DBM inv) {
        this(h.factory);

        for (DBM elem : h.elements) {
            elements.add(elem.clone());
        }

        // update all elements
        update(src, target, resets, guard, inv);
    }

    /**
     * Each older element lets time pass and is intersected with the target widened by one clock,
     * so it agrees with the latest zone.
     */
    private void update(DBM src, DBM target, ClockResetSet resets, DBM guard, DBM inv) {

        for (DBM dbm : elements) {
            dbm.up();
            dbm.and(DBM.addClocks(target, 1));
        }

        addNewElement(src, target, resets, guard, inv);
    }

    private void addNewElement(DBM src, DBM target, ClockResetSet resets, DBM guard, DBM inv) {

        // copy the source DBM to extend its size by 1
        DBM dbm = DBM.addClocks(src, 1);

        // chi is the index of the added clock: for a DBM of size 4, chi is 3, and clocks 1 and 2
        // are tied to it.
        int chi = dbm.getSize()-1;

        // constrain the new clock to be equal to every other clock
        for (int clk = 1; clk < chi; clk++) {
            dbm.and(clk, chi, false, 0);
            dbm.and(chi, clk, false, 0);
        }

        // let time elapse
        dbm.up();

        dbm.and(DBM.addClocks(guard, 1));
        dbm.and(DBM.addClocks(inv, 1));
        // Resets come after the guard and invariant, in the same order the factories use for zone
        // successors.
        factory.resetDBM(dbm, resets);

        // now check the new zone with target one
        dbm.and(DBM.addClocks(target, 1));

        elements.add(dbm);
    }

    @Override
    public int compareTo(History h) {

        return 0;
    }


    @Override
    public String toString() {

        return (elements.isEmpty()) ? "\u03B5" : elements.toString();
    }

    /**
     * Returns the live list, so a caller's changes alter this history.
     */
    public List<DBM> getElements() {
        return elements;
    }
}
