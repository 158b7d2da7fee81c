// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createInt(int value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            object.add(entry.getKey(), entry.getValue());
        }
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Only a JSON number passes here, while DataFixerUpper's JsonOps also reads a JSON boolean
        // as the number 1 or 0.
        if (input instanceof JsonPrimitive primitive && primitive.isNumber()) {
            return DataResult.success(primitive.getAsNumber());
        }
        return DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Only a JSON boolean passes here, while DataFixerUpper's JsonOps also reads a JSON number
        // as a boolean, true when it is non-zero.
        if (input instanceof JsonPrimitive primitive && primitive.isBoolean()) {
            return DataResult.success(primitive.getAsBoolean());
        }
        return DataResult.error("Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && primitive.isString()) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> elements = new ArrayList<>();
            for (JsonElement element : array) {
                elements.add(element);
            }
            return DataResult.success(elements);
        }
        return DataResult.error("Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMapEntries(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> entries = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                entries.put(entry.getKey(), entry.getValue());
            }
            return DataResult.success(entries);
        }
        return DataResult.error("Not a map: " + input);
    }
}
