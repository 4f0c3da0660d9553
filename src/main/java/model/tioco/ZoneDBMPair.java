package model.tioco;

import model.zonegraph.DBM;
import model.zonegraph.Zone;

/**
 * Represents a state of the timed automaton by pairing a zone with a DBM.
 */
public class ZoneDBMPair {
    public Zone zone;
    public DBM dbm;

    public ZoneDBMPair(Zone zone, DBM dbm) {
        this.zone = zone;
        // The DBM is cloned so later up()/and() calls on the caller's DBM cannot change this
        // state; the zone is shared. A null DBM throws here.
        this.dbm = dbm.clone();
    }

    @Override
    public String toString() {
        return zone + System.lineSeparator() + dbm.toString();
    }
}
