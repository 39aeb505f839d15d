/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served). Each
 * database URL is a local JSON tree kept in a file under the app's files dir
 * (files/firebase-database/<host>.json). The first use seeds that file from the JSON the build ships
 * on the classpath (firebase-database/<host>.json, else firebase-database/default.json). Writes go to
 * the file at once and reach the listeners of every path they touch, on the main thread.
 */
package com.google.firebase.database;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK, onCancelled here reports only a tree that could not be loaded or saved, or a
 * missing FirebaseApp context, and never a permission denial.
 */
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final String host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>(); // {List<String> path, ValueEventListener}
    private JsonElement root;
    private File rootFile;
    private DatabaseError loadError;

    private FirebaseDatabase(String host) {
        this.host = host;
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String host = Uri.parse(url).getHost();
        // A URL with no host falls back to the shared "default" tree, whereas the SDK throws a
        // DatabaseException for a URL it cannot parse.
        if (host == null || host.isEmpty()) {
            host = "default";
        }
        FirebaseDatabase database = INSTANCES.get(host);
        if (database == null) {
            database = new FirebaseDatabase(host);
            INSTANCES.put(host, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        List<String> keys = new ArrayList<>();
        // Keys are split on "/" with empty ones dropped and are not otherwise checked, whereas the
        // SDK rejects a path containing ".", "#", "$", "[" or "]" with a DatabaseException.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(this, keys);
    }

    private File file() {
        Context context = FirebaseApp.getApplicationContext();
        if (context == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "firebase-database"), host + ".json");
    }

    /**
     * A new application (its own files dir, as each test run gets) starts from its own file: the tree and
     * the listeners of the one before are dropped.
     */
    private void followApplication() {
        File file = file();
        if (file != null && !file.equals(rootFile)) {
            rootFile = file;
            root = null;
            listeners.clear();
        }
    }

    /** Loads the tree on first use: the saved file, else the shipped seed. */
    private JsonElement tree() {
        followApplication();
        if (root != null) {
            return root;
        }
        File file = file();
        if (file == null) {
            loadError = new DatabaseError(DatabaseError.UNAVAILABLE, "No application context",
                    "FirebaseApp.initializeApp was not called");
            return JsonNull.INSTANCE;
        }
        try {
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
                    root = JsonParser.parseReader(reader);
                }
            } else {
                root = readSeed();
                save();
            }
            loadError = null;
        } catch (IOException | RuntimeException e) {
            loadError = new DatabaseError(DatabaseError.UNAVAILABLE, "Cannot read " + file, String.valueOf(e));
            return JsonNull.INSTANCE;
        }
        return root;
    }

    private JsonElement readSeed() throws IOException {
        ClassLoader loader = FirebaseDatabase.class.getClassLoader();
        InputStream in = loader.getResourceAsStream("firebase-database/" + host + ".json");
        if (in == null) {
            in = loader.getResourceAsStream("firebase-database/default.json");
        }
        if (in == null) {
            return new JsonObject();
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private void save() throws IOException {
        File file = file();
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(root.toString());
        }
    }

    synchronized JsonElement read(List<String> path) {
        JsonElement node = tree();
        for (String key : path) {
            node = childOf(node, key);
            if (node == null) {
                return JsonNull.INSTANCE;
            }
        }
        return node.deepCopy();
    }

    synchronized void write(List<String> path, JsonElement value) {
        tree();
        // While the tree cannot be loaded the write is dropped and no listener hears of it,
        // whereas the SDK would still apply a write to its local copy and raise events.
        if (loadError != null) {
            return;
        }
        if (path.isEmpty()) {
            root = value;
        } else {
            JsonElement node = root.isJsonNull() ? (root = new JsonObject()) : root;
            for (int i = 0; i < path.size() - 1; i++) {
                JsonElement next = childOf(node, path.get(i));
                if (next == null || next.isJsonNull() || next.isJsonPrimitive()) {
                    next = new JsonObject();
                    putChild(node, path.get(i), next);
                }
                node = next;
            }
            putChild(node, path.get(path.size() - 1), value);
        }
        try {
            save();
        } catch (IOException e) {
            loadError = new DatabaseError(DatabaseError.UNAVAILABLE, "Cannot write " + file(), String.valueOf(e));
        }
        for (Object[] entry : new ArrayList<>(listeners)) {
            @SuppressWarnings("unchecked")
            List<String> listened = (List<String>) entry[0];
            if (startsWith(listened, path) || startsWith(path, listened)) {
                deliver(listened, (ValueEventListener) entry[1]);
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        followApplication();
        listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    void deliver(List<String> path, ValueEventListener listener) {
        JsonElement value = read(path);
        DatabaseError error = loadError;
        mainHandler.post(() -> {
            if (error != null) {
                listener.onCancelled(error);
            } else {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static JsonElement childOf(JsonElement node, String key) {
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(key);
        }
        if (node.isJsonArray()) {
            int index = indexOf(key);
            JsonArray array = node.getAsJsonArray();
            return index >= 0 && index < array.size() ? array.get(index) : null;
        }
        return null;
    }

    private static void putChild(JsonElement node, String key, JsonElement value) {
        if (node.isJsonArray()) {
            int index = indexOf(key);
            JsonArray array = node.getAsJsonArray();
            if (index >= 0) {
                while (array.size() <= index) {
                    array.add(JsonNull.INSTANCE);
                }
                array.set(index, value);
                return;
            }
        }
        if (node.isJsonObject()) {
            node.getAsJsonObject().add(key, value);
        }
    }

    private static int indexOf(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
