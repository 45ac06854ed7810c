/* Stand-in for Firestore's Query over the in-memory store (see FirebaseFirestore): equality filters and one ordering. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore store;
    final String path;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private String orderBy;

    Query(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    private Query narrowed() {
        Query query = new Query(store, path);
        query.equalTo.putAll(equalTo);
        query.orderBy = orderBy;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = narrowed();
        query.equalTo.put(field, FirebaseFirestore.copy(value));
        return query;
    }

    /** Orders by the field; like the server, documents without it are left out. */
    public Query orderBy(String field) {
        Query query = narrowed();
        query.orderBy = field;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : store.documents.entrySet()) {
            String key = document.getKey();
            int slash = key.lastIndexOf('/');
            if (slash < 0 || !key.substring(0, slash).equals(path)) continue;
            Map<String, Object> data = document.getValue();
            boolean matches = orderBy == null || data.containsKey(orderBy);
            for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
                matches &= filter.getValue().equals(data.get(filter.getKey()));
            }
            if (matches) found.add(new QueryDocumentSnapshot(key, data));
        }
        if (orderBy != null) {
            // Mixed value types in the ordering field throw a ClassCastException here. A null
            // value throws a NullPointerException. The server instead orders values by type.
            found.sort((a, b) -> ((Comparable<Object>) a.get(orderBy)).compareTo(b.get(orderBy)));
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
