/*
 * Wraps the list of leaderboard tabs stored as one database object; the list starts empty, so
 * stored data without this key still gives an empty list.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class LeaderBoard {
    public static final int LITMIT_SIZE = 20;
    public List<LeaderBoardTab> list = new ArrayList<>();

    public LeaderBoard() {
    }

    public LeaderBoard(List<LeaderBoardTab> list) {
        this.list = list;
    }
}
