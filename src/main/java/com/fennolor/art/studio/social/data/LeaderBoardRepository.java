package com.fennolor.art.studio.social.data;

import com.google.firebase.database.m;

public class LeaderBoardRepository {

    private static com.google.firebase.database.c leaderBoardReference() {
        return com.google.firebase.database.e.a().a("LeaderBoard");
    }

    /**
     * The listener is passed straight through, with no null check unlike loadConfig.
     */
    public static void loadLeaderBoard(m leaderBoardListener) {
        leaderBoardReference().b(leaderBoardListener);
    }
}
