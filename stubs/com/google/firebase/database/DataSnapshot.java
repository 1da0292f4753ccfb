// Stand-in for Firebase Realtime Database's DataSnapshot (local replacement in stubs/).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** Plain Java values: String, Long, Double, Boolean, Map or List; null when absent. */
    public Object getValue() {
        return LocalStore.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return LocalStore.fromTree(node, valueType);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
