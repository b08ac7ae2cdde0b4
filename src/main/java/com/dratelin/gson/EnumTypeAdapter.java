/*
 * Converts enum values to and from JSON for Gson. It writes each value as its constant name and
 * accepts any letter case, plus surrounding spaces, when reading. The subclasses bind it to
 * concrete enum types.
 */
package com.dratelin.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Writes an enum value by its name and reads it back in any letter case.
 */
public class EnumTypeAdapter<T extends Enum<T>> implements JsonSerializer<T>, JsonDeserializer<T> {

    @Override
    public JsonElement serialize(T value, Type type, JsonSerializationContext context) {
        // name() is the declared constant, unaffected by any toString override.
        return new JsonPrimitive(value.name());
    }

    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // With Locale.US, " foreground " becomes "FOREGROUND" the same way on every device
            // locale.
            return Enum.valueOf((Class<T>) type, json.getAsString().trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // An unknown name fails the whole parse, and the message includes the offending JSON.
            throw new JsonParseException("Unknown " + type + ": " + json, e);
        }
    }
}
