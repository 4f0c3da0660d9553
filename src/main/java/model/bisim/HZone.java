/*
 * Zone that carries a History of clock constraints gathered along the path that produced it. The
 * root constructor starts an empty history tied to the factory. The other constructor derives a
 * history from the source zone's history, the source and new DBMs, the resets, the guard and the
 * invariant.
 */
package model.bisim;

import com.google.common.collect.BiMap;

import java.util.Iterator;
import java.util.List;

import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.Zone;

/**
 * Extension of the Zone class with history.
 */
public class HZone extends Zone {

    private History history;


    public HZone(String nameOfState, DBM dbm, BiMap<String, Integer> clocks, ZoneHistoryGraphFactory factory) {
        super(nameOfState, dbm, clocks);
        history = new History(factory);
    }

    public HZone(String nameOfState, DBM dbm, BiMap<String, Integer> clocks, HZone src, ClockResetSet resets, DBM guard, DBM inv) {
        super(nameOfState, dbm, clocks);
        history = new History(src.history, src.getDBM(), dbm, resets, guard, inv);
    }

    @Override
    public String toString() {

        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        // The last character of the base text is dropped, and a closing parenthesis is added after
        // the history, so the history sits inside the same brackets.
        str.setLength(str.length()-1);
        str.append("; ").append(historyToString(history)).append(")");
        return str.toString();
    }

    public String historyToString(History h) {

        StringBuilder str = new StringBuilder();

        List<DBM> elements = h.getElements();

        // An empty history prints as ε; otherwise each DBM is wrapped in parentheses and joined by
        // ⋅, as in (A) ⋅ (B).
        if (elements.isEmpty()) {
            return "\u03B5";
        }

        Iterator<DBM> iter = elements.iterator();

        if (iter.hasNext()) {
            str.append('(');
            dbmToString(str, iter.next());

            while (iter.hasNext()) {
                str.append(") \u22C5 (");
                dbmToString(str, iter.next());
            }
            str.append(')');
        }

        return str.toString();
    }
}
