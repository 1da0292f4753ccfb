/*
 * Reads the "LeaderBoard" node once and delivers the snapshot to the supplied listener; no null
 * check guards the listener here.
 */
package com.fennolor.art.studio.social.data;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LeaderBoardRepository {

    private static DatabaseReference leaderBoardReference() {
        return FirebaseDatabase.getInstance().getReference("LeaderBoard");
    }

    public static void loadLeaderBoard(ValueEventListener leaderBoardListener) {
        leaderBoardReference().addListenerForSingleValueEvent(leaderBoardListener);
    }
}
