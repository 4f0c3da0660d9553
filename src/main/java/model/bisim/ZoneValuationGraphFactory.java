/*
 * Builds a zone graph of a timed automaton that has one extra clock, t, by exploring locations
 * from a worklist of (location, predecessor) pairs. For each dequeued location it derives
 * successor zones from the predecessor's zones: it applies the guard, the resets, a reset of t,
 * the target invariant and normalisation. It then alternates two steps until no new zone appears:
 * splitting the location's zones by the clock constraints of its outgoing guards and target
 * invariants, and adding time successors linked by epsilon edges. Once the worklist is empty it
 * splits zones whose input or output edges are not pre-stable and, if enabled, merges
 * epsilon-linked zones that have the same labelled successors. All steps share the per-location
 * zone sets and the edge lists held in each Zone, and the result is a ZoneGraph rooted at the
 * initial zone that contains the all-zero valuation.
 */
package model.bisim;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Transition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.ta.PairOfLocations;
import model.zonegraph.AbstractZoneGraphFactory;
import model.zonegraph.ClockConstraint;
import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.DBMEntry;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.Actions;
import model.zonegraph.action.IAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the automaton and the per-location zone sets while a create call runs; the clock maps come
 * from the superclass and are extended with the clock t.
 */
@Deprecated
public class ZoneValuationGraphFactory extends AbstractZoneGraphFactory<ZoneGraph> {
    private static final Logger logger = LoggerFactory.getLogger(ZoneValuationGraphFactory.class);
    /**
     * Zones found so far for each location. It is filled with one empty set per location at the
     * start of create and is read and changed by every helper, so no helper may run before that.
     */
    private Map<Location, SetOfZones> zones;
    private Automaton automaton;
    /**
     * Whether create ends by merging epsilon-linked zones; the no-argument constructor keeps it
     * true.
     */
    private boolean mergeBisimilarZones = true;

    public ZoneValuationGraphFactory(boolean mergeBisimilarZones) {
        this.mergeBisimilarZones = mergeBisimilarZones;
    }

    public ZoneValuationGraphFactory() {}

    /**
     * Runs the whole construction. Exploration, pre-stability, merging and graph assembly must run
     * in this order, because each later step works on the edges the earlier one left in the zones.
     */
    @Override
    public ZoneGraph create(Automaton automaton) {
        this.automaton = automaton;
        initClocks(automaton);
        // pair of location and previous location
        LinkedList<PairOfLocations> worklist = new LinkedList<>();
        // Keyed by reference identity, so Location equality plays no part. Every location gets an
        // empty set before any lookup; otherwise get would return null.
        zones = new IdentityHashMap<>();
        for (Location loc : automaton.getLocations()) {
            zones.put(loc, new SetOfZones());
        }

        // The initial zone puts all clocks at zero, lets time pass, then cuts the result by the
        // initial invariant, so all clocks, t included, stay equal within it.
        DBM init = DBM.allClocksEqualZero(clocks.size());
        init.up(); // allow time to flow in the beginning
        // compute proper DBM from inv(init)
        init.and(dbmFromGuardOrInvariant(automaton.getInit().getInvariant()));
        Zone zInit = new Zone(automaton.getInit().toString(), init, clocks);
        zones.get(automaton.getInit()).add(zInit);
        // A null predecessor marks the start pair; the else branch below treats it as modified, so
        // the initial location's successors get queued.
        worklist.add(new PairOfLocations(automaton.getInit(), null));

        do {
            // The result is ignored; a failed check only prints a message.
            checkConsistency();
            boolean modified = false;
            PairOfLocations currentPair = worklist.remove();
            Location l = currentPair.first;
            Location lp = currentPair.second;

            logger.info("Going from {} to {}", lp, l);

            // obtain invariant of current loc
            DBM invariantOfL = dbmFromGuardOrInvariant(l.getInvariant());

            // go through all transitions that point to 'l'
            // --> handle all guard-specific things
            if (lp != null) {
                // Only transitions from lp into l are handled here. Other outgoing transitions of
                // lp are covered when their own targets are dequeued with lp.
                for (Transition transition : lp.getOutgoingTransitions()) {
                    if (!transition.getTarget().equals(l)) {
                        continue;
                    }

                    // for each zone z' in lp
                    for (Zone z_lp : zones.get(lp).copy()) {

                        // compute successor zones
                        // check if new zone z obtained by constraining the the time successors by guard, taking into account resets, and intersecting with inv(l)
                        // check if we have to add edge z' -> z
                        // add z if not already in zg

                        // Intersection(z_lp^(lp), toK(guard))
                        DBM guard = dbmFromGuardOrInvariant(transition.getGuard());
                        // The predecessor zone is cloned so its own DBM stays unchanged. The loop
                        // walks a copy of lp's set because addOrGet can grow that same set when lp
                        // and l are the same location.
                        DBM dbm = z_lp.getDBM().clone();
                        dbm.and(guard);

                        // Intersect with reset
                        ClockResetSet resets;
                        // Resets are parsed from the update text. Without an update an empty reset
                        // set is used, so addEdge can still compare resets.
                        if (transition.getUpdate() != null) {
                            resets = new ClockResetSet(transition.getUpdate().toString());
                            resetDBM(dbm, resets);
                        } else {
                            resets = new ClockResetSet();
                        }
                        // ((Intersection(z_lp^(lp), toK(guard)))(r = 0))^
                        dbm.reset(1, 0); // reset 't'
                        dbm.and(invariantOfL); // intersect with inv(l)
                        // An inconsistent DBM means no valuation of z_lp can take this transition,
                        // so neither a zone nor an edge is added.
                        if(dbm.consistent()) {
                            // Normalisation uses clockToK, where t maps to 0.
                            dbm.normK(clockToK);

                            // check if zone for L already exists
                            Zone targetZone = new Zone(l.getName().toString(), dbm, clocks);
                            // Membership is tested before addOrGet because addOrGet returns the
                            // stored equal zone when one exists. The edge below must attach to
                            // that stored instance, not to the fresh object.
                            boolean foundNewZone = !zones.get(l).contains(targetZone);
                            if (foundNewZone) {
                                logger.info("Discovered a new zone: {} from {}", targetZone, z_lp);
                            }
                            modified |= foundNewZone;
                            targetZone = zones.get(l).addOrGet(targetZone);

                            // addEdge ignores an edge that already exists with the same action,
                            // target, resets and guard, so revisiting the same pair adds nothing.
                            addEdge(transition, z_lp, targetZone, guard, resets);
                        }
                    }
                }
            } else {
                modified = true;
            }
            checkConsistency();

            // Prestable and ICD
            int iter = 1;
            boolean new_zone_l;
            // start fixed-point iteration
            do {
                checkConsistency();
                SetOfZones zonesOfL = zones.get(l);
                // The flag is cleared here so that canonicalDecomposition, which sets it to
                // whether the set grew, reports only this round.
                zonesOfL.setUnmodified();

                // apply ICD
                canonicalDecomposition(l, zonesOfL.copy());

                // check if zonesOfL has been modified
                new_zone_l = zonesOfL.isModified();

                checkConsistency();
                // compute time successors zones of zonesOfL (and add it to zonesOfL)
                SetOfZones upSet = new SetOfZones();
                // Iterates the live set of l. New time successors go to upSet instead, so this
                // loop changes only edges, not the set.
                for (Zone zone : zones.get(l)) {
                    // skip if zone is already a time successor
                    Zone up = copyZone(zone);
                    up.getDBM().up();
                    up.getDBM().and(invariantOfL); // TODO check if this is needed
                    // A zone equal to its own time successor within the invariant is already
                    // closed under delay and gets no epsilon edge.
                    if (zone.equals(up)) {
                        continue;
                    }

                    // check if up is already in z(l)
                    if (zonesOfL.contains(up)) {
                        // The stored equal zone is fetched so that the epsilon edge points at the
                        // instance held in the set.
                        addEpsilonEdge(zone, zonesOfL.get(up));
                        continue;
                    }

                    // Equal time successors of different zones collapse into one upSet entry.
                    // These zones enter the set of l only through the decomposition below, which
                    // stores both unsplit zones and split pieces.
                    up = upSet.addOrGet(up);
                    // add epsilon edge between z and up
                    addEpsilonEdge(zone, up);
                }
                // apply ICD on time successors
                canonicalDecomposition(l, upSet);

                checkConsistency();

                // check if ICD was able to split new zones apart from z(l)
                new_zone_l |= zonesOfL.isModified();
                if (new_zone_l) { // regardless if l was not modified before
                    modified = true;
                }

            } while(new_zone_l);

            // Successors are queued with l as predecessor whenever l's zones changed, even if they
            // are already queued. The main loop ends when the queue drains because no dequeued
            // pair changes any set.
            if (modified) {
                // add outgoing locations of l to worklist
                l.getSuccessors().forEach((succ) -> worklist.add(new PairOfLocations(succ, l)));
            }
            // Writes a numbered debug JSON snapshot after every worklist step.
            writeZonesToFile(automaton);
            checkConsistency();

        } while (!worklist.isEmpty()); // end of main loop over all reachable locations
        // Runs once on the finished exploration; merging comes after, so it sees the zones
        // produced by that split.
        enforcePreStability();
        checkConsistency();

        if (mergeBisimilarZones) {
            mergeBisimilarStates();
        }
        checkConsistency();

        // The initial zone is the first zone of the initial location that includes the all-zero
        // valuation. findFirst().get() throws NoSuchElementException if no such zone is left.
        DBM zero = DBM.allClocksEqualZero(clocks.size());
        Zone initialZone = zones.get(automaton.getInit()).toSet().stream().filter((z) ->
                z.getDBM().includes(zero)).findFirst().get();
        ZoneGraph zoneGraph = new ZoneGraph<>(initialZone);
        // Each zone and each of its outgoing edges is handed to the graph. Incoming lists are not
        // read, since addEdge and addEpsilonEdge put every edge into both lists.
        for (SetOfZones set : zones.values()) {
            for (Zone z : set) {
                zoneGraph.addZoneWithGeneratedId(z);
                z.getOutgoingTransitions().forEach(zoneGraph::addTransition);
            }
        }
        writeZonesToFile(automaton);
        return zoneGraph;
    }

    /**
     * For each input or output edge whose source, after the edge's resets, is not contained in its
     * target, this replaces the source zone with a restricted copy that leads into the target. It
     * also creates a further restricted copy for each zone in the target's epsilon chain; each
     * copy is linked by the same action to that zone and by an epsilon edge from the previous
     * copy. Zones and edges are iterated over copies because the body removes zones and adds
     * edges.
     */
    private void enforcePreStability() {
        for (Location loc : automaton.getLocations()) {
            for (Zone zone : zones.get(loc).copy()) {
                for (Edge t : new ArrayList<>(zone.getOutgoingTransitions())) {
                    if (!t.getAction().isInputAction() && !t.getAction().isOutputAction()) {
                        // only input and output actions are relevant here
                        continue;
                    }
                    // TODO the case needs to be covered when synchronisations 
                    // exist but the epsilon zone group is not present 
                    List<Zone> epsilonSuccessors = getEpsilonSuccessors(t.getTarget());
                    // The source of t is zone itself, because t comes from zone's outgoing list;
                    // the target's epsilon chain was read before zone is removed.
                    if (!isPreStable(t.getSource().getDBM(), t.getTarget().getDBM(), t.getResets())) {
                        // there is a synchronised transition leaving this zone group
                        // t must cause the pre-stability violation, i.e., t is ambiguous
                        // generate pre-stable successor (of the form zone^)
                        Zone first = generatePrestableZone(t.getSource(), t.getTarget(), loc, t);

                        /* CLONE ALL INCOMING & OUTGOING EDGES OF ZONE */
                        for (Edge tr : t.getSource().getOutgoingTransitions()) {
                            // Edges back into zone are skipped because zone is removed below and
                            // first takes its place; the incoming loop likewise skips edges that
                            // come from zone.
                            if (tr.getTarget() == zone)
                                continue; // skip self-loops
                            addEdge(tr, first, tr.getTarget());
                        }
                        for (Edge tr : t.getSource().getIncomingTransitions()) {
                            if (tr.getSource() == zone)
                                continue; // skip self-loops
                            addEdge(tr, tr.getSource(), first);
                        }
                        /* END CLONE */
                        //TODO does it make sense to *not* also copy all outgoing edges of zone^?

                        removeZone(zone, loc);

                        // Each zone in the old target's epsilon chain gets its own restricted
                        // source, and the new sources are linked by epsilon edges in the same
                        // order as that chain, starting from first.
                        Zone last = first;
                        for (Zone target : epsilonSuccessors) {
                            // generate predecessor of target
                            Zone src = generatePrestableZone(t.getSource(), target, loc, t);
                            addEdge(t, src, target);
                            addEpsilonEdge(last, src);
                            last = src;
                        }
                        // zone is removed and its remaining edges are cloned to first
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the part of src that matches target once the edge's resets are applied to a copy of
     * target's DBM; addOrGet reuses an equal zone already stored for the location instead of the
     * new copy.
     */
    private Zone generatePrestableZone(Zone src, Zone target, Location locationOfSrc, Edge transition) {
        Zone copy = copyZone(src);
        // change nothing iff src is pre-stable relative to target of src (by construction of tmp)
        DBM dbm = target.getDBM().clone();
        transition.getResets().resetDBM(clocks, dbm);
        // no need for Up: (src^ and target^)_alpha == (src^_alpha and target^)
        copy.getDBM().and(dbm);
        copy = zones.get(locationOfSrc).addOrGet(copy);
        return copy;
    }

    /**
     * Splits each given zone by every clock constraint of l's outgoing guards and of their target
     * invariants. Pieces are stored in the set of l as they arise, and a zone that never splits is
     * stored whole, which is how time successors from upSet enter the set. Finally the modified
     * flag records only whether the set's size grew, so a round that removes and re-adds zones
     * without net growth counts as unchanged.
     */
    private void canonicalDecomposition(Location l, SetOfZones zonesToSplit) {
        // zones: assoc of loc' -> zone
        int oldSize = zones.get(l).size();
        for (Zone z : zonesToSplit) {
            boolean splitPerformed = false;

            // zoneSetA holds the current pieces of z; each constraint refines all of them into
            // zoneSetB, which then becomes the new zoneSetA.
            SetOfZones zoneSetA = new SetOfZones(z);
            SetOfZones zoneSetB = new SetOfZones();
            // check if z violates constraint phi' and if yes split it accordingly
            for (Transition transition : l.getOutgoingTransitions()) {
                List<ClockConstraint> constraints = extractConstraints(transition.getGuard());
                List<ClockConstraint> constraintsOfInvariant = extractConstraints(transition.getTarget().getInvariant());
                // ignore clocks that are reset
                if (transition.getUpdate() != null) {
                    ClockResetSet resets = new ClockResetSet(transition.getUpdate().toString());
                    // A reset clock starts at 0 in the target, so its value in l does not decide
                    // the target invariant on that clock.
                    constraintsOfInvariant.removeIf(c -> resets.contains(c.getClock()));
                }
                constraints.addAll(constraintsOfInvariant);

                for (ClockConstraint constraint : constraints) {
                    // check zone_in_set for constraint and split it accordingly
                    for (Zone zoneA : zoneSetA) {
                        List<Zone> split = splitZoneAccordingToConstraint(l, zoneA, constraint);
                        // splitZoneAccordingToConstraint returns an empty list when there is no
                        // split, so size 0 goes to the else branch.
                        if (split.size() > 1) {
                            logger.info("Splitting {} into {}", zoneA, split);
                            splitPerformed = true;
                            // update transitions
                            for (Edge t : zoneA.getIncomingTransitions()) {
                                // Incoming edges move only to the first piece. The other pieces
                                // can be reached only through the epsilon edges the split adds
                                // between pieces when epsilonEdgeNeeded holds.
                                if (t.getSource() == zoneA || t.getSource() == split.get(0)) {
                                    // don't create self-edges
                                    continue;
                                }
                                addEdge(t, t.getSource(), split.get(0));
                            }

                            for (Zone zone : split) {
                                // Every piece keeps all outgoing edges of zoneA except self-loops.
                                for (Edge t : zoneA.getOutgoingTransitions()) {
                                    if (t.getTarget() == zoneA) {
                                        // don't create self-edges
                                        continue;
                                    }
                                    addEdge(t, zone, t.getTarget());
                                }
                            }
                            // zoneA's edges were copied first. removeZone then detaches the
                            // originals from their neighbours and drops zoneA from the set of l.
                            removeZone(zoneA, l);

                            // add all new zones to zoneSetB
                            for (Zone zone : split) {
                                // createZone has already stored the pieces in the set of l;
                                // zoneSetB only tracks them for the next constraint.
                                if (!zoneSetB.contains(zone)) {
                                    zoneSetB.addOrGet(zone);
                                } else {
                                    logger.error("zoneSetB.contains(zone)");
                                }
                            }
                        } else {
                            zoneSetB.add(zoneA);
                        }

                    }
                    // continue next iteration with L
                    zoneSetA = zoneSetB;
                    zoneSetB = new SetOfZones();
                }
            }
            // An unsplit zone, such as one from upSet, is stored now; addOrGet keeps an equal
            // stored zone instead of adding a duplicate.
            if (!splitPerformed) {
                zones.get(l).addOrGet(z);
            }
        }
        // check if there were any changes made and set state of L set
        zones.get(l).setModified(oldSize < zones.get(l).size());
    }

    /**
     * For each location, takes its zones as a worklist and merges a zone with an epsilon successor
     * when both have the same input and output edges to the same targets. After a merge the result
     * is queued again, and the target's predecessors are queued too if the target is still stored.
     * The inner loop stops at the first merge because the source's edges were just removed. Queue
     * entries for removed zones have empty edge lists and so do nothing.
     */
    private void mergeBisimilarStates() {
        // Delete redundant states
        for (Location location : automaton.getLocations()) {
            List<Zone> worklist = new ArrayList<>(zones.get(location).toSet());
            while(!worklist.isEmpty()) {
                Zone src = worklist.remove(0);
                // The location is looked up from the zone's state name, not taken from the loop
                // variable.
                Location loc = automaton.getLocation(src.getState());
                for (Edge epsilonTransition : src.getOutgoingTransitions()) {
                    if (!epsilonTransition.getAction().equals(Actions.EPSILON)) {
                        continue;
                    }
                    Zone target = epsilonTransition.getTarget();
                    // check if srcTA and targetTA are bisimilar
                    if (src != target && identicalSuccessors(src, target)) { // TODO do not account for self-loops
                        Zone result = mergeEpsilonSuccessors(src, target, loc);
                        writeZonesToFile(automaton);
                        worklist.add(result);
                        if (zones.get(loc).contains(target)) { // not the same as (result != target)
                            worklist.addAll(target.getPredecessors());
                        }
                        break;
                    }
                }

            }
        }

    }

    /**
     * Builds a zone whose DBM takes the looser entry of src and target, moves edges onto it, and
     * removes src and, unless the merged zone is target itself, target. A failed post-stability
     * check is only logged. Incoming edges of target that do not fit the merge keep target alive,
     * and target keeps those edges. Returns the zone that now stands for both.
     */
    private Zone mergeEpsilonSuccessors(Zone src, Zone target, Location loc) {
        if (src == target) {
            logger.error("Tried to merge a zone with itself: {}", src);
            return src;
        }
        if (!isPostStable(src.getDBM(), target.getDBM(), ClockResetSet.emptySet())) {
            logger.error("Tried to merge two zones which are not post-stable: {} and {}", src, target);
        }
        // TODO not enough, need to take the union of all zones of the ta
        Zone merge = new Zone(src.getState(), mergeTimeSuccessors(src.getDBM(), target.getDBM()), clocks);
        // addOrGet may return target itself when target's DBM already equals the merged one; then
        // target keeps its edges and is neither copied nor removed.
        merge = zones.get(loc).addOrGet(merge);

        // TODO reverse src & target
        Set<Edge> postStableEdges = new HashSet<>();
        // postStableEdges gathers the edges to move onto the merged zone; otherEdges gathers the
        // incoming edges of target that may not move.
        Set<Edge> otherEdges = new HashSet<>();
        for (Edge edge : src.getIncomingTransitions()) {
            if (edge.getSource() == src || edge.getSource() == target) {
                // ignore self loops
                continue;
            }
            postStableEdges.add(edge);
        }
        if (merge != target) {
            for (Edge edge : target.getIncomingTransitions()) {
                if (edge.getSource() == src || edge.getSource() == target) {
                    // ignore self loops
                    continue;
                }
                // An incoming epsilon edge moves only if epsilonEdgeNeeded holds between its
                // source and the merged zone, and that test returns false whenever the two
                // overlap.
                if (edge.getAction().equals(Actions.EPSILON)) {
                    if (epsilonEdgeNeeded(edge.getSource(), merge)) {
                        postStableEdges.add(edge);
                    } else {
                        otherEdges.add(edge);
                    }
                    continue;
                }
                // A labelled edge moves when src lies within the delay successors of the edge's
                // source after its resets; the check uses src, not target.
                if (isPostStable(edge.getSource().getDBM(), src.getDBM(), edge.getResets())) {
                    postStableEdges.add(edge);
                } else {
                    otherEdges.add(edge);
                }
            }
        }
        for (Edge edge : postStableEdges) {
            addEdge(edge, edge.getSource(), merge);
        }
        // The set is reused for outgoing edges. After the next loops it holds the outgoing edges
        // of both src and target, which a re-added target gets back below.
        postStableEdges.clear();

        for (Edge edge : src.getOutgoingTransitions()) {
            if (edge.getTarget() == src || edge.getTarget() == target) {
                // ignore self loops
                continue;
            }
            postStableEdges.add(edge);
        }
        if (merge != target) {
            for (Edge edge : target.getOutgoingTransitions()) {
                if (edge.getTarget() == src || edge.getTarget() == target) {
                    // ignore self loops
                    continue;
                }
                postStableEdges.add(edge);
            }
        }
        for (Edge edge : postStableEdges) {
            addEdge(edge, merge, edge.getTarget());
        }
        // Removal clears both zones' edge lists, so a re-added target needs its edges attached
        // again.
        removeZone(src, loc);
        if (merge != target) {
            removeZone(target, loc);
        }
        logger.info("Merging epsilon-successors {} and {}. Result: {}", src, target, merge);
        // target is put back when some incoming edge could not move to the merged zone; it gets
        // those edges and the combined outgoing edges.
        if (!otherEdges.isEmpty()) {
            logger.info("   Did not remove {} completely, since it is needed by {}", target, otherEdges.stream().map(Edge::getSource).toArray());
            zones.get(loc).add(target);
            for (Edge edge : otherEdges) {
                addEdge(edge, edge.getSource(), target);
            }
            for (Edge edge : postStableEdges) {
                addEdge(edge, target, edge.getTarget());
            }
        }
        return merge;
    }

    /**
     * For each cell it keeps whichever entry DBMEntry.compareTo ranks higher, and src's entry on
     * ties. Both matrices must be square and of the same size, since the inner loop also uses the
     * row count.
     */
    private DBM mergeTimeSuccessors(DBM src, DBM target) {
        DBM dbm = src.clone();
        DBMEntry[][] srcMatrix = src.getElements();
        DBMEntry[][] targetMatrix = target.getElements();
        DBMEntry[][] elements = dbm.getElements();
        for (int i = 0; i < srcMatrix.length; i++) {
            for (int j = 0; j < srcMatrix.length; j++) {
                if (srcMatrix[i][j].compareTo(targetMatrix[i][j]) < 0) {
                    elements[i][j] = targetMatrix[i][j];
                } else {
                    elements[i][j] = srcMatrix[i][j];
                }
            }
        }
        return dbm;
    }

    /**
     * Compares sets of action and target pairs over input and output edges only, so order and
     * repeats do not matter and equality is as ActionTargetPair defines it. Two zones with only
     * epsilon edges count as identical.
     */
    private boolean identicalSuccessors(Zone a, Zone b) {
        Set<ActionTargetPair> aActions = new HashSet<>();
        Set<ActionTargetPair> bActions = new HashSet<>();
        for (Edge edge : a.getOutgoingTransitions()) {
            if (!edge.getAction().isInputAction() && !edge.getAction().isOutputAction()) {
                // ignore epsilon-edges
                continue;
            }
            aActions.add(new ActionTargetPair(edge.getAction(), edge.getTarget()));
        }
        for (Edge edge : b.getOutgoingTransitions()) {
            if (!edge.getAction().isInputAction() && !edge.getAction().isOutputAction()) {
                // ignore epsilon-edges
                continue;
            }
            bActions.add(new ActionTargetPair(edge.getAction(), edge.getTarget()));
        }
        return aActions.equals(bActions);
    }

    /**
     * True when every valuation of src, after the resets, lies inside target.
     */
    private boolean isPreStable(DBM src, DBM target, ClockResetSet resets) {
        DBM srcAfterReset = src.clone();
        resetDBM(srcAfterReset, resets);
        return srcAfterReset.isIncludedBy(target);
    }

    /**
     * True when target lies inside the delay successors of src after the resets.
     */
    private boolean isPostStable(DBM src, DBM target, ClockResetSet resets) {
        DBM srcAfterReset = src.clone();
        resetDBM(srcAfterReset, resets);
        srcAfterReset.up();
        return target.isIncludedBy(srcAfterReset);
    }

    /**
     * Checks that each outgoing edge of a stored zone has that zone as its source and that both of
     * its ends are stored in the sets of their locations, looked up by state name. On failure it
     * prints one message and returns false; callers in this class ignore the result.
     */
    public boolean checkConsistency() {
        List<Edge> zoneNotSource = new ArrayList<>();
        List<Edge> inconsistentSource = new ArrayList<>();
        List<Edge> inconsistentTarget = new ArrayList<>();
        for (SetOfZones set : zones.values()) {
            for (Zone zone : set) {
                for (Edge t : zone.getOutgoingTransitions()) {
                    if (zone != t.getSource()) {
                        zoneNotSource.add(t);
                    }
                    if(!zones.get(automaton.getLocation(t.getSource().getState())).contains(t.getSource())) {
                        inconsistentSource.add(t);
                    }
                    SetOfZones setOfZones = zones.get(automaton.getLocation(t.getTarget().getState()));
                    if(!setOfZones.contains(t.getTarget())) {
                        inconsistentTarget.add(t);
                    }
                }
            }
        }
        if (!zoneNotSource.isEmpty() || !inconsistentSource.isEmpty() || !inconsistentTarget.isEmpty()) {
            System.out.println("Consisteny check failed!!!!");
            return false;
        }
        return true;
    }

    /**
     * From each zone reached, follows the first epsilon edge to another zone and collects the
     * chain, without the start zone; the walk ends at a zone with no such edge.
     */
    private List<Zone> getEpsilonSuccessors(Zone zone) {
        List<Zone> successors = new ArrayList<>(5);
        boolean found;
        do {
            found = false;
            for (Edge t : zone.getOutgoingTransitions()) {
                if (Actions.EPSILON.equals(t.getAction()) && t.getTarget() != zone) {
                    zone = t.getTarget();
                    successors.add(zone);
                    found = true;
                    break;
                }
            }
        } while(found);

        return successors;
    }

    /**
     * Pieces are created through createZone and so are stored in the set of l right away; the
     * local list shadows the field zones.
     */
    private List<Zone> splitZoneAccordingToConstraint(Location l, Zone zone, ClockConstraint constraint) {
        List<DBM> split = splitDBMAccordingToConstraint(zone.getDBM(), constraint);
        if (split.size() < 2) { // no split performed
            return Collections.emptyList();
        }
        List<Zone> zones = split.stream().map((dbm) -> createZone(l, dbm)).collect(Collectors.toList());

        // set correct epsilon-edges
        switch (zones.size()) {
            // Case 3 falls through into case 2, so with three pieces the links 1 to 2 and 0 to 1
            // are both considered, and with two pieces only 0 to 1.
            case 3: if (epsilonEdgeNeeded(zones.get(1), zones.get(2))) {
                        addEpsilonEdge(zones.get(1), zones.get(2));
                    }
            case 2: if (epsilonEdgeNeeded(zones.get(0), zones.get(1))) {
                        addEpsilonEdge(zones.get(0), zones.get(1));
                    }
           default: break; // nothing to do
        }
        return zones;
    }

    /**
     * Applies each constraint from calculateSplit to its own clone of dbm and keeps the consistent
     * results, so a zone lying wholly on one side yields one DBM and counts as not split.
     */
    private List<DBM> splitDBMAccordingToConstraint(DBM dbm, ClockConstraint constraint) {
        List<DBM> zones = new ArrayList<>(2);
        // create copies that we can all reuse for all calculations
        for (ClockConstraint clkConstraint : constraint.calculateSplit()){
            DBM tmp = dbm.clone();
            mergeWithClockConstraint(clkConstraint, tmp);
            // keep the part only if clkConstraint is sat
            if (tmp.consistent()) {
                zones.add(tmp);
            }
        }
        return zones;
    }

    /**
     * Registers clock t under index 1, the index reset on each transition in create, and gives it
     * 0 in clockToK.
     */
    @Override
    protected void initClockToK() {
        super.initClockToK();
        clocks.put("t", 1);
        // do not normalize the t
        clockToK.put(1, 0);
    }

    /**
     * The DBM is cloned, so changes to the copy, such as up in create, leave the original zone
     * untouched.
     */
    private Zone copyZone(Zone zone) {
        return new Zone(zone.getState(), zone.getDBM().clone(), clocks);
    }

    /**
     * Copies an existing edge's action, guard and resets onto a new pair of zones.
     */
    public static boolean addEdge(Edge edge, Zone src, Zone target) {
        return addEdge(edge.getAction(), src, target, edge.getGuard(), edge.getResets());
    }

    public static boolean addEdge(Transition transition, Zone src, Zone target, DBM guard, ClockResetSet resets) {
        return addEdge(extractAction(transition), src, target, guard, resets);
    }

    /**
     * An edge counts as a duplicate when src already has one with equal action, guard and resets
     * to the same target object. Otherwise it is added to src's outgoing list and target's
     * incoming list, and true is returned.
     */
    public static boolean addEdge(IAction action, Zone src, Zone target, DBM guard, ClockResetSet resets) {
        // add edge only if it does not already exist
        Edge newTransition = new Edge(src, target, action, resets, guard);
        if (src.getOutgoingTransitions().stream().anyMatch((t) ->
                t.getAction().equals(newTransition.getAction()) &&
                t.getTarget() == target &&
                t.getResets().equals(resets) &&
                t.getGuard().equals(guard))) {
            return false;
        } else {
            src.addOutgoingTransition(newTransition);
            target.addIncomingTransition(newTransition);
            return true;
        }
    }

    /**
     * Returns true only when src and target share no valuation, target lies within src's delay
     * successors, and target also lies within the delay successors of the intersection of src
     * after relaxUpper and target after relaxLower. Overlapping zones never get true.
     */
    public boolean epsilonEdgeNeeded(Zone src, Zone target) {
        DBM intersection = src.getDBM().clone();
        intersection.and(target.getDBM());

        if (!intersection.consistent()) {
            // check if src^ includes target
            DBM srcUp = src.getDBM().clone();
            srcUp.up();
            if (target.getDBM().isIncludedBy(srcUp)) {
                // we have to find out if there is a sigma with which (src^ and target^)_sigma >= target^
                DBM s = src.getDBM().clone();
                DBM t = target.getDBM().clone();
                s.relaxUpper();
                t.relaxLower();
                s.and(t);
                s.up();
                // check if target^ <= (src^ and target^)_sigma ---> if YES an epsilon-edge is needed
                boolean edgeNeeded = target.getDBM().isIncludedBy(s);
                if (edgeNeeded) {
                    logger.info("Epsilon-edge needed between {} and {}", src, target);
                    return true;

                }
            }
        }
        return false;
    }


    /**
     * Epsilon edges carry no guard or resets, so any epsilon edge from src to the same target
     * object counts as a duplicate.
     */
    public boolean addEpsilonEdge(Zone src, Zone target) {
        if (src.getOutgoingTransitions().stream().anyMatch((t) ->
                t.getAction().equals(Actions.EPSILON) && t.getTarget() == target)) {
            return false; // edge already exists
        }
        Edge newTransition = new Edge(src, target, Actions.EPSILON);
        src.addOutgoingTransition(newTransition);
        target.addIncomingTransition(newTransition);
        return true;
    }

    /**
     * Numbers the debug snapshots. It is never reset, so later create calls on the same instance
     * continue the count.
     */
    private int zgCounter = 1;
    private void writeZonesToFile(Automaton automaton) {
        // The path's parent is the debug directory, which mkdirs creates if missing; a write
        // failure is only printed.
        File json = new File("debug" + File.separator + "zg" + (zgCounter++) + ".json");
        json.getParentFile().mkdirs();
        try (BufferedWriter wr = new BufferedWriter(new FileWriter(json))) {
            wr.write(getZGasJSON());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same graph as the end of create from the current state and serialises it; it
     * throws if no initial zone contains the all-zero valuation.
     */
    public String getZGasJSON() {
        DBM zero = DBM.allClocksEqualZero(clocks.size());
        Zone initialZone = zones.get(automaton.getInit()).toSet().stream().filter((z) ->
                z.getDBM().includes(zero)).findFirst().get();
        ZoneGraph zoneGraph = new ZoneGraph<>(initialZone);
        for (SetOfZones set : zones.values()) {
            for (Zone z : set) {
                zoneGraph.addZoneWithGeneratedId(z);
                z.getOutgoingTransitions().forEach(zoneGraph::addTransition);
            }
        }
        return Debug.zoneGraphToJSON(zoneGraph);
    }

    /**
     * Detaches zone from each neighbour's edge list, clears its own lists so that stale references
     * to zone see no edges, and drops it from the set of l.
     */
    private void removeZone(Zone zone, Location l) {
        // detach all edges of zone from its neighbours
        for (Edge edge : zone.getOutgoingTransitions()) {
            edge.getTarget().getIncomingTransitions().remove(edge);
        }
        for (Edge edge : zone.getIncomingTransitions()) {
            edge.getSource().getOutgoingTransitions().remove(edge);
        }
        zone.getOutgoingTransitions().clear();
        zone.getIncomingTransitions().clear();

        zones.get(l).remove(zone);
    }

    /**
     * Names the zone after the location and reuses an equal zone already stored there.
     */
    private Zone createZone(Location l, DBM dbm) {
        Zone newZone = new Zone(l.getName().toString(), dbm, clocks);
        return zones.get(l).addOrGet(newZone);
    }
}
