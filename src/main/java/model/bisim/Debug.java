/*
 * Converts zone graphs to and from pretty-printed JSON with Gson. The builder turns off HTML
 * escaping and registers the custom serializers for actions, plain actions, graphs, zones and
 * edges.
 */
package model.bisim;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import json.ActionSerializer;
import json.PlainActionSerializer;
import json.TransitionSerializer;
import json.ZoneGraphSerializer;
import json.ZoneSerializer;

import model.zonegraph.Edge;
import model.zonegraph.Zone;
import model.zonegraph.ZoneGraph;
import model.zonegraph.action.IAction;
import model.zonegraph.action.PlainAction;

public class Debug {

    public static String zoneGraphToJSON(ZoneGraph graph) {

        // A new Gson is built on every call; the builder method is public, so callers can add
        // their own settings before creating one.
        Gson gson = createGSONBuilder().create();

        return gson.toJson(graph);
    }


    public static ZoneGraph createZoneGraphFromJSON(String json) {

        Gson gson = createGSONBuilder().create();

        return gson.fromJson(json, ZoneGraph.class);
    }


    public static GsonBuilder createGSONBuilder() {

        GsonBuilder gsonBuilder = new GsonBuilder()
                .setPrettyPrinting();

        gsonBuilder.disableHtmlEscaping();

        // registerTypeAdapter matches only the exact declared type, which is why PlainAction needs
        // its own entry besides IAction.
        gsonBuilder.registerTypeAdapter(IAction.class, new ActionSerializer());
        gsonBuilder.registerTypeAdapter(PlainAction.class, new PlainActionSerializer());
        gsonBuilder.registerTypeAdapter(ZoneGraph.class, new ZoneGraphSerializer());
        gsonBuilder.registerTypeAdapter(Zone.class, new ZoneSerializer());
        gsonBuilder.registerTypeAdapter(Edge.class, new TransitionSerializer());

        return gsonBuilder;
    }

}
