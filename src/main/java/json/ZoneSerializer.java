/*
 * Gson adapter that stores a zone as its id, state string and DBM, and rebuilds a zone from those
 * three fields.
 */
package json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import model.zonegraph.DBM;
import model.zonegraph.Zone;

/**
 * Saves the id and string representation of a {@link Zone} and its {@link DBM}.
 */
public class ZoneSerializer implements JsonSerializer<Zone>, JsonDeserializer<Zone>
{
	@Override
	public JsonElement serialize(Zone zone, Type typeOfSrc, JsonSerializationContext context)
	{
		JsonObject json = new JsonObject();
		json.addProperty("id", zone.getId());
		json.addProperty("state", zone.getState());
		// The DBM goes through the context, so any adapter registered for DBM decides its JSON
		// form.
		json.add("dbm", context.serialize(zone.getDBM()));
		return json;
	}
	
	@Override
	public Zone deserialize(JsonElement jsonElem, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject json = jsonElem.getAsJsonObject();
		// The zone is constructed from state and DBM first. The saved id is set afterwards, so it
		// takes the place of any id the constructor may assign.
		Zone zone = new Zone(
				json.get("state").getAsString(),
				context.deserialize(json.get("dbm"), DBM.class)
				);
		zone.setId(json.get("id").getAsInt());
		return zone;
	}
}
