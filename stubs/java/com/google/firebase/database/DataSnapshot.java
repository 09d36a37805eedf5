/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a value read from the database (a JSON
 * object, string, number or boolean, or JSONObject.NULL when the path holds nothing).
 */
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String name) {
        return value instanceof JSONObject && !((JSONObject) value).isNull(name);
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    public <T> T getValue(Class<T> type) {
        return value == null || value == JSONObject.NULL ? null : type.cast(value);
    }
}
