/*
 * Gson deserializer that rebuilds a plain action by reading the saved "symbol" string and looking
 * it up among the predefined special output symbols.
 */
package json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import model.zonegraph.action.Actions;
import model.zonegraph.action.PlainAction;

/**
 * Deserializes an {@link PlainAction} through its saved symbol.
 */
public class PlainActionSerializer implements JsonDeserializer<PlainAction>
{
    
    /**
     * The lookup compares each symbol's toString with the saved text. The first match in stream
     * order wins, and a JsonParseException is thrown when none matches.
     */
    @Override
    public PlainAction deserialize(JsonElement jsonElem, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject json = jsonElem.getAsJsonObject();
        // get special output symbol
        String symbol = (json.get("symbol").getAsString());
        // return matching SpecialOutputSymbol
        return Actions.getSpecialOutputSymbols().stream()
                .filter(a -> a.toString().equals(symbol))
                .findFirst()
                .orElseThrow(() -> new JsonParseException("Couldn't parse special output symbol: " + symbol));
    }

}
