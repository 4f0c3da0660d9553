package json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import model.zonegraph.action.Actions;
import model.zonegraph.action.IAction;
import model.zonegraph.action.PlainAction;

/**
 * Saves a {@link PlainAction} with its symbol, read back through {@link PlainActionSerializer},
 * and any other {@link IAction} by its text, read back through {@link Actions#fromString}.
 */
public class ActionSerializer implements JsonSerializer<IAction>, JsonDeserializer<IAction>
{

	@Override
	public JsonElement serialize(IAction action, Type typeOfSrc, JsonSerializationContext context)
	{
		if (action instanceof PlainAction) {
			return context.serialize(action, PlainAction.class);
		}
		return new JsonPrimitive(action.toString());
	}

	@Override
	public IAction deserialize(JsonElement jsonElem, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		if (jsonElem.isJsonObject()) {
			return context.deserialize(jsonElem, PlainAction.class);
		}
		return Actions.fromString(jsonElem.getAsString());
	}
}
