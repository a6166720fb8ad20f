/*
 * Routes SDK calls from the activity and the game to SDK workers kept in a map keyed by SDK type
 * string, held by a lazily created singleton. Only the SDKTYPE_37 worker is registered, so a call
 * for any other type finds no worker and is dropped. JSON requests are turned into an SdkCommand
 * and passed to the matching worker's doCommand. Each lifecycle forwarder logs an analytics event
 * before delegating.
 */
package com.alveLor.IdleGods;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.KeyEvent;

import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {
    static private SdkBridge _ins;
    public Boolean bInit = false;

    public static final String SDKTYPE_37 = "SDKTYPE_37";
    public static final String SDKTYPE_GETUI = "SDKTYPE_GETUI";

    /**
     * Raw map from SDK type string to SdkWorker; entries are added only in the constructor and
     * read back through casts.
     */
    private HashMap _sdkWorkers;

    public SdkBridge(){
        _sdkWorkers = new HashMap();

        _sdkWorkers.put(SDKTYPE_37, new Sdk37Worker());
    }

    static public SdkBridge getInstance(){
        if(_ins == null){
            _ins = new SdkBridge();
        }
        return _ins;
    }

    /**
     * Calls init on every registered worker. MainActivity runs this on each onCreate, so a worker
     * may be initialised more than once in one process.
     */
    public void sdkInit(){
        Iterator iter = _sdkWorkers.keySet().iterator();
        while(iter.hasNext())
        {
            Object key = iter.next();
            SdkWorker val = (SdkWorker)_sdkWorkers.get(key);
            val.init();
        }
    }

    /**
     * type picks the worker, and jsonParam must hold a CommandType field; unparsable JSON produces
     * a command that matches no worker, so nothing runs.
     */
    public void doSomething(String type, String jsonParam) {
        SdkCommand sdkC = resolveJsonParam(type, jsonParam);
        doCommand(sdkC);
    }

    private void doCommand(SdkCommand cmd)
    {
        SdkWorker sdk = getWorker(cmd.sSdkType);
        if(sdk != null) {
            sdk.doCommand(cmd);
        }
    }

    private SdkWorker getWorker(String type)
    {
        return (SdkWorker)_sdkWorkers.get(type);
    }
    /// <summary>
    /// 将json转换为命令
    /// </summary>
    private SdkCommand resolveJsonParam(String sdkType, String jsonParam)
    {
        // The command keeps its "None" defaults unless parsing and the CommandType lookup both
        // succeed. For jsonParam "{}", getString throws, sSdkType stays "None", getWorker returns
        // null and doCommand does nothing.
        SdkCommand sdkCommand = new SdkCommand();
        JSONObject objParam = new JSONObject();
        try {
            objParam = new JSONObject(jsonParam);
            String controlType = objParam.getString("CommandType");
            sdkCommand.sSdkType = sdkType;
            sdkCommand.sCommandType = controlType;
            // The whole parsed object, CommandType included, is passed to the worker as its
            // payload.
            sdkCommand.oData = objParam;
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return sdkCommand;
    }

    public void onStart(String type)
    {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnStart", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onStart();
        }
    }

    public void onRestart(String type){
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnRestart", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onRestart();
        }
    }

    public void onResume(String type)
    {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnResume", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onResume();
        }
    }

    public void onPause(String type)
    {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnPause", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onPause();
        }
    }

    public void onStop(String type)
    {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnStop", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onStop();
        }
    }

    public void onDestroy(String type)
    {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnDestroy", "");
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onDestroy();
        }
    }

    /**
     * Unlike the lifecycle forwarders above, this method and onNewIntent log no analytics event.
     */
    public void onActivityResult(String type, int requestCode, int resultCode, Intent data){
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(String type, Intent intent) {
        SdkWorker sdk = getWorker(type);
        if(sdk != null) {
            sdk.onNewIntent(intent);
        }
    }

    public SdkWorker getSdk(String key)
    {
        return (SdkWorker)_sdkWorkers.get(key);
    }

    public void onKeyDown(String type, int keyCode, KeyEvent event){
        // The back-key test is repeated here, so a caller passing any other key reaches no worker.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            SdkWorker sdk = getWorker(type);
            if(sdk != null) {
                sdk.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Checks only the top level of the assets folder for an exact match with the trimmed name. For
     * example, " game_config " matches, but a file inside a subfolder does not; a listing error
     * returns false.
     */
    public static boolean bAssetsFile(String pt){
        AssetManager assets = MainActivity.getInstance().getAssets();
        try {
            String[] names = assets.list("");
            for(int i = 0; i < names.length; i++){
                if (names[i].equals(pt.trim())){
                    return true;
                }
            }
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
