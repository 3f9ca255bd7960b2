// Stand-in for the Firebase Realtime Database's FirebaseDatabase (the SDK is not served here and
// no database is reachable): values are kept in this process's in-memory tree and written to the
// log, tag "FirebaseDatabase".
package com.google.firebase.database;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    @SuppressWarnings("unchecked")
    synchronized void store(String path, Object value) {
        Map<String, Object> node = root;
        String key = null;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (key != null) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            key = segment;
        }
        // A null value is stored as a key here, whereas Firebase deletes the node, and nothing
        // leaves this process's memory.
        node.put(key, value);
        Log.i("FirebaseDatabase", path + " = " + value);
    }
}
