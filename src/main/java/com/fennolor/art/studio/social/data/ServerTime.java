/*
 * Gets the current time as the Firebase Realtime Database server sees it. It writes the server
 * timestamp placeholder to one node and reads that node back once the write has succeeded. The
 * result comes through a callback: onTime with the resolved milliseconds, or onError when the
 * write fails, the read is cancelled, or the stored value is missing or not a Long.
 */
package com.fennolor.art.studio.social.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ServerTime {

    /**
     * One fixed node at the database root, written and read by every call.
     */
    private static DatabaseReference serverTimeRef() {
        return FirebaseDatabase.getInstance().getReference().child("ServerTimestamp");
    }

    /**
     * Each fetch reports through onTime or onError; a null callback receives nothing.
     */
    public interface TimeCallback {
        public void onTime(Long time);
        public void onError();
    }

    // Writes the server timestamp placeholder, then reads back the resolved value
    public static void fetchServerTime(final TimeCallback callback) {



                // The complete listener runs after both success and failure; a failed write has
                // already answered through the failure listener, so only a success reads back.
                serverTimeRef().setValue(ServerValue.TIMESTAMP)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if(callback != null)
                                    callback.onError();
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                // The read starts only after the server has accepted the write, so
                                // it is issued against the value the server stored.
                                serverTimeRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        try {
                                            // A missing node, or a value that is not a Long, is
                                            // reported through onError.
                                            Long currentTime = (Long)dataSnapshot.getValue();
                                            if (currentTime == null) throw new IllegalStateException();
                                            if(callback != null)
                                                callback.onTime(currentTime);
                                        } catch (Exception e) {
                                            if(callback != null)
                                                callback.onError();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read, such as one denied by database rules,
                                        // also ends in onError.
                                        if (callback != null)
                                            callback.onError();
                                    }
                                });
                            }
                        });

    }
}
