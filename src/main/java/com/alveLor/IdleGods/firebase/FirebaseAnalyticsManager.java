/*
 * Sends game events to Firebase Analytics. init binds the analytics instance to an activity.
 * logEvent flattens a JSON object into string bundle entries, and androidLogEvent sends a single
 * Type field. Both tag each event with the Firebase instance ID.
 */
package com.alveLor.IdleGods.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsManager {

    private static FirebaseAnalyticsManager _ins;
    public static FirebaseAnalyticsManager getInstance(){
        if(_ins == null){
            _ins = new FirebaseAnalyticsManager();
        }
        return _ins;
    }

    private FirebaseAnalyticsManager(){

    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Must run before either logging method, since both use mFirebaseAnalytics without a null
     * check.
     */
    public void init(Activity activity){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void logEvent(String eventName,String eventContent){
        JSONObject jsonObject = null;
        try {
            // Malformed JSON is caught below and leaves jsonObject null, so no event is sent.
            jsonObject  = new JSONObject(eventContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject != null){
            Iterator<String> it = jsonObject.keys();
            Bundle bundle = new Bundle();
            while(it.hasNext()){
                String key = it.next();
                // Every value is stored as text, so {"level":5} yields level = "5".
                String value = jsonObject.optString(key);
                bundle.putString(key,value);
            }

            // Obtain the FirebaseId.
            String FirebaseId = FirebaseInstanceId.getInstance().getId();
            // This is written after the JSON keys, so it replaces any FirebaseId key in the
            // content.
            bundle.putString("FirebaseId", FirebaseId);

            mFirebaseAnalytics.logEvent(eventName,bundle);
        }
    }

    public void androidLogEvent(String eventName, String type) {
        Bundle bundle = new Bundle();

        // Obtain the FirebaseId.
        String FirebaseId = FirebaseInstanceId.getInstance().getId();
        bundle.putString("FirebaseId", FirebaseId);

        bundle.putString("Type", type);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
