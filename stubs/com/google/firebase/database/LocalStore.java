// Part of the local stand-in for Firebase Realtime Database: the data tree, kept in
// files/firebase-database.json, the object mapping (public fields not marked @Exclude, through
// jackson-databind), and the listeners, which run later on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

final class LocalStore {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(new ObjectMapper().getSerializationConfig().getDefaultVisibilityChecker()
                    .withFieldVisibility(JsonAutoDetect.Visibility.PUBLIC_ONLY)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withCreatorVisibility(JsonAutoDetect.Visibility.NONE))
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    return (member instanceof AnnotatedField && member.hasAnnotation(Exclude.class))
                            || super.hasIgnoreMarker(member);
                }
            });

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastPushRandom = new int[12];
    private static long lastPushTime;
    private static LocalStore instance;

    private final FirebaseApp app;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private TreeMap<String, Object> root;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    static synchronized LocalStore get() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new LocalStore(app, new File(app.getApplicationContext().getFilesDir(), "firebase-database.json"));
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private LocalStore(FirebaseApp app, File file) {
        this.app = app;
        this.file = file;
        try {
            Object data;
            // Data comes only from this file or, while the file is absent, the bundled seed.json
            // resource; unlike Firebase, nothing is ever loaded from or sent to a server.
            if (file.exists()) {
                data = MAPPER.readValue(file, Map.class);
            } else {
                try (InputStream seed = LocalStore.class.getResourceAsStream("seed.json")) {
                    data = MAPPER.readValue(seed, Map.class);
                }
            }
            Object tree = toTree(data, System.currentTimeMillis());
            root = tree instanceof TreeMap ? (TreeMap<String, Object>) tree : new TreeMap<String, Object>(KEY_ORDER);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the local database", e);
        }
    }

    static String join(String path, String child) {
        StringBuilder out = new StringBuilder(path);
        for (String part : child.split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[Math.max(i, 0)]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    // ---- reads and writes ----

    synchronized Object node(String path) {
        Object node = root;
        for (String part : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        put(path, toTree(value, System.currentTimeMillis()));
        save();
        for (Registration registration : new ArrayList<>(registrations)) {
            String listened = registration.query.path;
            // Any write at, above or below the listened path queues a new snapshot, even when the
            // data there did not change; Firebase raises a value event only when the data at that
            // location changes.
            if (listened.equals(path) || listened.isEmpty() || path.isEmpty()
                    || listened.startsWith(path + "/") || path.startsWith(listened + "/")) {
                dispatch(registration);
            }
        }
    }

    /** Puts a tree at path without telling the listeners; null removes it and empty parents. */
    @SuppressWarnings("unchecked")
    synchronized void put(String path, Object tree) {
        if (path.isEmpty()) {
            root = tree instanceof TreeMap ? (TreeMap<String, Object>) tree : new TreeMap<String, Object>(KEY_ORDER);
            return;
        }
        String[] parts = path.split("/");
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> parent = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(parent);
            Object next = parent.get(parts[i]);
            if (!(next instanceof TreeMap)) {
                if (tree == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                parent.put(parts[i], next);
            }
            parent = (TreeMap<String, Object>) next;
        }
        if (tree != null) {
            parent.put(parts[parts.length - 1], tree);
            return;
        }
        parent.remove(parts[parts.length - 1]);
        for (int i = parts.length - 2; i >= 0 && parent.isEmpty(); i--) {
            parent = chain.get(i);
            parent.remove(parts[i]);
        }
    }

    private void save() {
        try {
            // Each write rewrites the whole file before returning, and a failure is thrown to the
            // writer; Firebase queues writes and reports failures through completion listeners or
            // tasks instead.
            MAPPER.writeValue(file, root);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the local database", e);
        }
    }

    // ---- listeners ----

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        if (!once) registrations.add(registration);
        dispatch(registration);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.path.equals(path)) registrations.remove(i);
        }
    }

    private void dispatch(final Registration registration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (LocalStore.this) {
                    if (!registration.once && !registrations.contains(registration)) return;
                    snapshot = snapshot(registration.query);
                }
                // Only onDataChange is ever called here; Firebase also calls onCancelled, for
                // example when security rules deny the read.
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot(Query query) {
        if (query.path.split("/")[0].equals(LeaderBoardJob.NODE)) LeaderBoardJob.fill(this);
        Object node = node(query.path);
        if (node instanceof TreeMap && (query.endAt != null || query.limitToLast > 0)) {
            TreeMap<String, Object> children = (TreeMap<String, Object>) node;
            SortedMap<String, Object> upTo = query.endAt == null ? children : children.headMap(query.endAt, true);
            List<String> keys = new ArrayList<>(upTo.keySet());
            int from = query.limitToLast > 0 ? Math.max(0, keys.size() - query.limitToLast) : 0;
            TreeMap<String, Object> page = new TreeMap<>(KEY_ORDER);
            for (String key : keys.subList(from, keys.size())) page.put(key, upTo.get(key));
            node = page;
        }
        String key = query.path.isEmpty() ? null : query.path.substring(query.path.lastIndexOf('/') + 1);
        return new DataSnapshot(key, toTree(toPlain(node), 0));
    }

    // ---- mapping ----

    /**
     * Turns a written value into the stored tree: objects through their public fields, lists into
     * children "0".."n-1", whole numbers into Long, ServerValue.TIMESTAMP into now; nulls and
     * empty nodes are dropped.
     */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte
                    || (d == Math.rint(d) && Math.abs(d) < 9.0e15)) {
                return ((Number) value).longValue();
            }
            return d;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The placeholder becomes the device clock's current time; Firebase replaces it with
            // the server's time when the write reaches the server.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = toTree(entry.getValue(), now);
                if (child != null) tree.put(String.valueOf(entry.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) items.addAll((Collection<?>) value);
            else for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < items.size(); i++) {
                Object child = toTree(items.get(i), now);
                if (child != null) tree.put(String.valueOf(i), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        return toTree(MAPPER.convertValue(value, Map.class), now);
    }

    /** The tree as plain Java values; children keyed 0..n (at least half present) become a List. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object key : map.keySet()) {
            Integer index = asInt((String) key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        return plain;
    }

    static <T> T fromTree(Object node, Class<T> type) {
        return node == null ? null : MAPPER.convertValue(toPlain(node), type);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
