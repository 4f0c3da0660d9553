package json;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import model.zonegraph.ClockResetSet;
import model.zonegraph.DBM;
import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.IAction;

/**
 * Saves the list of {@link Zone}s of a {@link ZoneGraph}, its clock variables and its initial zone.
 * The given {@link Zone}s are also connected through its {@link Edge}s, serialized through {@link TransitionSerializer}.
 */
public class ZoneGraphSerializer implements JsonSerializer<ZoneGraph>, JsonDeserializer<ZoneGraph>
{
	
	@Override
	public JsonElement serialize(ZoneGraph graph, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject json = new JsonObject();
		Collection<Zone> zones = graph.getZones();
		Collection<Edge> transitions = graph.getEdges();
		
		// serialize given clocks
		json.add("clocks", context.serialize(graph.getInitialZone().getClocks()));
		// serialize intitial zone by id
		json.addProperty("initialZone", graph.getInitialZone().getId());
		// serialize list of zones
		json.add("zones", context.serialize(zones));
		// serialize list of transitions
		json.add("transitions", context.serialize(transitions));
		return json;
	}
	
	@Override
	public ZoneGraph deserialize(JsonElement jsonElem, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject json = jsonElem.getAsJsonObject();
		// deserialize zones
		Type listOfZones = new TypeToken<List<Zone>>(){}.getType();
		// Zones come back without clocks. These are attached from the graph-level clocks field
		// below.
		List<Zone> zones = context.deserialize(json.get("zones"), listOfZones);
		// deserialize clocks
		Type typeOfClocks = new TypeToken<Map<String, Integer>>(){}.getType();
		JsonElement jsonClocks = json.get("clocks");
		if(jsonClocks != null) {
            // A single BiMap instance is shared by all zones. Without a clocks field, setClocks is
            // never called.
            BiMap<String, Integer> clocks = HashBiMap.create((Map<String, Integer>) context.deserialize(jsonClocks, typeOfClocks));
            zones.forEach(z -> z.setClocks(clocks));
		}
		// deserialize initial zone	
		int initialZoneId = json.get("initialZone").getAsInt();
		// get() throws NoSuchElementException if no zone carries the initial id. If ids repeat,
		// the first match wins.
		Zone initialZone = zones.stream().filter(zone -> zone.getId() == initialZoneId).findFirst().get();
		// create zone graph
		ZoneGraph graph = new ZoneGraph(initialZone);
		// add zones to graph
		zones.forEach(zone -> graph.addZone(zone));
		// deserialize transitions
		for(JsonElement elem : json.getAsJsonArray("transitions")) {
			// Zones must already be in the graph, because transition endpoints are looked up there
			// by id.
			JsonObject tr = elem.getAsJsonObject();
			// get source and target id
			int sourceId = tr.get("source").getAsInt();
			int targetId = tr.get("target").getAsInt();
			// deserialize resets, guard and action
			ClockResetSet resets = context.deserialize(tr.get("resets"), ClockResetSet.class);
			DBM guard = context.deserialize(tr.get("guard"), DBM.class);
			// Read by the declared type IAction, so this depends on an adapter registered for that
			// interface.
			IAction action = context.deserialize(tr.get("action"), IAction.class);
			// get zones in graph
			Optional<Zone> optSource = graph.getZoneWithId(sourceId);
			Optional<Zone> optTarget = graph.getZoneWithId(targetId);
			// A transition whose source or target id is not in the graph is dropped without error.
			if(optSource.isPresent() && optTarget.isPresent()) {
				// get source zone
				Zone source = optSource.get();
				// create transition
				Edge newTransition = new Edge(source, optTarget.get(), action, resets, guard);
				// add transition to graph and source zone
				source.addOutgoingTransition(newTransition);
				// The same Edge object is registered both in the source zone's outgoing
				// transitions and in the graph.
				graph.addTransition(newTransition);
			}
		}
		return graph;
	}
}
