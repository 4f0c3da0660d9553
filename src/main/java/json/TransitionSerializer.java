/*
 * Gson serializer that writes an edge as a flat JSON object: source and target zones appear only
 * by id, and the action, resets and guard are delegated to the context.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import model.zonegraph.Edge;
import model.zonegraph.action.IAction;

/**
 * Transitions are only serialized.
 */
public class TransitionSerializer implements JsonSerializer<Edge>
{
	
	@Override
	public JsonElement serialize(Edge transition, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject json = new JsonObject();
		json.addProperty("source", transition.getSource().getId());
		// Passing IAction as the declared type makes Gson choose the adapter for that interface
		// rather than for the action's concrete class.
		json.add("action", context.serialize(transition.getAction(), IAction.class));
		json.addProperty("target", transition.getTarget().getId());
		json.add("resets", context.serialize(transition.getResets()));
		json.add("guard", context.serialize(transition.getGuard()));
		return json;
	}
}
