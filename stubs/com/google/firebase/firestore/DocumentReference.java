/* Stand-in for Firestore's DocumentReference: one document of the in-memory store (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, store.documents.get(path)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        store.documents.put(path, (Map<String, Object>) FirebaseFirestore.copy(data));
        return Tasks.forResult(null);
    }

    /** Merges the given fields into the document; fails, as the server does, when it does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = store.documents.get(path);
        if (document == null) return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        document.putAll((Map<String, Object>) FirebaseFirestore.copy(data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.documents.remove(path);
        return Tasks.forResult(null);
    }
}
