// Part of the local stand-in for Firebase Realtime Database: stands in for the server job (not
// here) that fills /LeaderBoard from /User and /Post. Tab type 1 ranks users by likes received,
// type 2 by followers; each tab keeps up to LIMIT users.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LeaderBoardJob {
    static final String NODE = "LeaderBoard";
    private static final int LIMIT = 20;

    static void fill(LocalStore store) {
        Map<String, Long> likes = new HashMap<>();
        for (Object post : children(LocalStore.toPlain(store.node("Post")))) {
            if (!(post instanceof Map)) continue;
            Object author = ((Map<?, ?>) post).get("authorId");
            if (author != null) likes.merge(author.toString(), (long) size(((Map<?, ?>) post).get("likedList")), Long::sum);
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Object user : children(LocalStore.toPlain(store.node("User")))) {
            if (!(user instanceof Map) || ((Map<?, ?>) user).get("userId") == null) continue;
            Map<?, ?> u = (Map<?, ?>) user;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : new String[]{"userId", "displayName", "email", "avatarUrl", "gender"}) {
                row.put(field, u.get(field));
            }
            Long liked = likes.get(u.get("userId").toString());
            row.put("likeTotal", liked == null ? 0L : liked);
            row.put("followerTotal", (long) size(u.get("followerList")));
            row.put("followingTotal", (long) size(u.get("followingList")));
            users.add(row);
        }
        List<Object> tabs = new ArrayList<>();
        tabs.add(tab(users, 1, "Most liked", "Likes received on posts", "likeTotal"));
        tabs.add(tab(users, 2, "Most followed", "Followers", "followerTotal"));
        Map<String, Object> board = new HashMap<>();
        board.put("list", tabs);
        store.put(NODE, LocalStore.toTree(board, 0));
    }

    private static Map<String, Object> tab(List<Map<String, Object>> users, int type, String header,
                                           String description, final String total) {
        List<Map<String, Object>> ranked = new ArrayList<>(users);
        Collections.sort(ranked, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get(total), (Long) a.get(total));
            }
        });
        Map<String, Object> tab = new HashMap<>();
        tab.put("type", type);
        tab.put("header", header);
        tab.put("description", description);
        tab.put("dateTime", Collections.singletonMap("value", System.currentTimeMillis()));
        tab.put("list", ranked.subList(0, Math.min(LIMIT, ranked.size())));
        return tab;
    }

    private static List<?> children(Object plain) {
        if (plain instanceof List) return (List<?>) plain;
        if (plain instanceof Map) return new ArrayList<>(((Map<?, ?>) plain).values());
        return Collections.emptyList();
    }

    private static int size(Object plain) {
        return children(plain).size();
    }
}
