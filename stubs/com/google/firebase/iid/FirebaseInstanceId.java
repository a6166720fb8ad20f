// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): an id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

/** The app instance's id, stable for the life of the process. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    /**
     * A new id is made for each process here, whereas Firebase keeps the id across restarts.
     */
    private final String mId = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getId() {
        return mId;
    }
}
