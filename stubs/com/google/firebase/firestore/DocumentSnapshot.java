/* Stand-in for Firestore's DocumentSnapshot: a copy of one document of the in-memory store as it was read. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data == null ? null : (Map<String, Object>) FirebaseFirestore.copy(data);
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
