/*
 * Stand-in for a Realtime Database reference (com.google.firebase:firebase-database, not served): a
 * path in the local JSON tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Stores the value (turned into JSON with Gson) at this path and tells the listeners; a
     * ServerValue.increment adds its delta to the number stored there.
     */
    public void setValue(Object value) {
        if (value instanceof ServerValue) {
            com.google.gson.JsonElement stored = database.read(path);
            long current = stored.isJsonPrimitive() && stored.getAsJsonPrimitive().isNumber() ? stored.getAsLong() : 0;
            value = current + ((ServerValue) value).delta;
        }
        database.write(path, new Gson().toJsonTree(value));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(path, listener);
    }
}
