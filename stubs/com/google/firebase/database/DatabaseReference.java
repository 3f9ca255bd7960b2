// Stand-in for the Firebase Realtime Database's DatabaseReference (the SDK is not served here): a
// path in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A child with a new unique key.
     */
    public DatabaseReference push() {
        // Random UUID keys, unlike Firebase push IDs, don't sort by creation time.
        return new DatabaseReference(database, path + "/" + UUID.randomUUID());
    }

    public void setValue(Object value) {
        database.store(path, value);
    }
}
