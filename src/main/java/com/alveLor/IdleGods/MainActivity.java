/*
 * Hosts the game. On creation it checks connectivity, downloads a JSON config from the URL in
 * android_config, copies its values into GameConfig, then runs the APK update check. A callback
 * result of 1 starts the engine and shows its view, and any other result finishes the activity. A
 * static reference to the live activity lets the config singletons and SdkBridge reach its assets
 * and UI thread. Every lifecycle event is forwarded to the SDKTYPE_37 worker, while engine
 * callbacks start only once isLoad is set.
 */
package com.alveLor.IdleGods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alveLor.IdleGods.firebase.FirebaseAnalyticsManager;

import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * isLoad becomes true only at the end of initEngine, and the lifecycle methods check it
     * because mPlugin is null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;

    public boolean bVerify = false;

    private static MainActivity _ins;

    RequestQueue REQUEST_QUEUE;

    /**
     * Returns null before the first onCreate and after onDestroy.
     */
    static public MainActivity getInstance() {
        return _ins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must come first, because AndroidConfig's constructor, run a few lines below, opens
        // its asset through getInstance().
        _ins = this;

        // Window features have to be requested before any content view is set, and that happens
        // later in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        FirebaseAnalyticsManager.getInstance().init(this);
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_OnCreate", "");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Creating AndroidConfig here reads android_config, so sGameConfig is ready for the
        // request below; GameConfig is only instantiated, with its default field values.
        AndroidConfig.getInstance();
        GameConfig.getInstance();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no network the code only shows a toast and skips the request, so the engine is not
        // started in this run; the SDK init after the branch still runs.
        Boolean bNetWork = connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected();
        if (!bNetWork) {
            Toast.makeText(getInstance(), "The network connection is wrong. Please check the network and try again.", Toast.LENGTH_LONG).show();
        }else{
            //拉取游戏配置，成功后检查更新并创建游戏
            if (REQUEST_QUEUE == null) {
                REQUEST_QUEUE = Volley.newRequestQueue(MainActivity.getInstance());
            }

            String url = AndroidConfig.getInstance().sGameConfig;

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e) {
                        Toast.makeText(MainActivity.getInstance(), "Application profile parsing failed", Toast.LENGTH_LONG).show();
                    }

                    if(jsonObject != null) {
                        // All seven keys are required, because getString and getInt throw
                        // JSONException on a missing key. For example, a response without
                        // ReportRoot keeps the six fields already assigned, shows the toast and
                        // never reaches checkApkUpdate.
                        try {
                            GameConfig.getInstance().sTitle = jsonObject.getString("ShareTitle");
                            GameConfig.getInstance().sDesc = jsonObject.getString("ShareDesc");
                            GameConfig.getInstance().sWebUrl = jsonObject.getString("ShareWebUrl");
                            GameConfig.getInstance().sImageUrl = jsonObject.getString("ShareImageUrl");
                            GameConfig.getInstance().nResourceType = jsonObject.getInt("ShareResourceType");
                            GameConfig.getInstance().sVerifyUrl = jsonObject.getString("VerifyURL");
                            GameConfig.getInstance().sReportRoot = jsonObject.getString("ReportRoot");
                            // Reached only after every field is set; this overload loads
                            // config.ini and decides whether initEngine runs.
                            MainActivity.getInstance().checkApkUpdate(MainActivity.getInstance());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.getInstance(), "Application profile parsing failed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(MainActivity.getInstance(), "Network error, please check the network and try again.",Toast.LENGTH_LONG).show();
                }

            });
            REQUEST_QUEUE.add(request);
        }
        
        //初始化游戏外包的SDK
        sCurSdk = SdkBridge.SDKTYPE_37;
        // Runs whether or not the config request was sent, and runs again on every onCreate,
        // because SdkBridge is a process-wide singleton.
        SdkBridge.getInstance().sdkInit();
    }
    public String sCurSdk;

    /**
     * The runtime proxy is attached before game_plugin_init, and the view is taken only after init
     * and then set as the activity content.
     */
    public void initEngine() {
        FirebaseAnalyticsManager.getInstance().androidLogEvent("Idle_InitEngine", "");
        mProxy = new RuntimeProxy(this);

        //指定视图类, 此处为布局管理器接口
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);

        mPlugin.game_plugin_set_option("localize", "false");

	/* -- 设置游戏启动Url --*/
        mPlugin.game_plugin_set_option("gameUrl", "https://res.game.example/hw/index.html");

        mPlugin.game_plugin_init(3);

        //获得视图
        View gameView = mPlugin.game_plugin_get_view();

        setContentView(gameView);

        isLoad = true;
    }

    public static final int AR_CHECK_UPDATE = 1;
    /**
     * 判断是否有网络
     * @param context
     * @return
     */
    public boolean isOpenNetwork(Context context){
        // When the engine config turns network checking off, this always reports true; otherwise
        // it needs an active network that is both available and connected.
        if(config.GetInstance().m_bCheckNetwork){
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);//获得连接和该方案相关信息

            if(connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable()
                    && connManager.getActiveNetworkInfo().isConnected()){
                return true;//网络已连接
            }else{
                return false;
            }
        }

        return true;
    }

    /**
     * 设置网络
     * @param context
     * @param p_nType
     */
    public void settingNetwork(final Context context,final int p_nType){
        // Touching outside the dialog does not dismiss it, so the user must either open settings
        // or close the activity.
        AlertDialog.Builder pBuilder = new AlertDialog.Builder(context);
        pBuilder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");

        pBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface p_pDialog, int which) {
                // p_nType is passed as the request code, so with AR_CHECK_UPDATE the return from
                // settings reruns the update check in onActivityResult. Any failure to open
                // settings is only printed.
                try{
                    //获取api版本号
                    String sdkVersion = android.os.Build.VERSION.SDK;
                    Intent intent;
                    // Build.VERSION.SDK is the API level as a string. Above GINGERBREAD_MR1 (level
                    // 10) the standard wireless settings action is used; otherwise the settings
                    // component is addressed directly.
                    if (Integer.valueOf(sdkVersion) > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, p_nType);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        pBuilder.setNegativeButton("否",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });

        AlertDialog alertdlg = pBuilder.create();
        alertdlg.setCanceledOnTouchOutside(false);
        alertdlg.show();
    }

    /**
     * 检查版本更新
     * @param context
     */
    public  void checkApkUpdate(Context context,final ValueCallback<Integer> callback){
        // Without a network the settings dialog is shown instead and the callback is not called
        // now; the check resumes through onActivityResult.
        if(isOpenNetwork(context)){
            // IsHandleUpdateAPK defaults to "0". Any other value hands the check to AutoUpdateAPK,
            // which reports its own result, while "0" skips the check and reports 1 straight away.
            if(!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))){
                Log.e("0","==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("",">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                });
            }else{
                Log.e("0","==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        }else{
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }

    /**
     * 检查版本更新
     * @param context
     */
    public void checkApkUpdate(Context context){
        // config.ini is read from the classpath and must be loaded before the overload below is
        // called, since isOpenNetwork and the IsHandleUpdateAPK lookup both read config.
        InputStream inputStream = getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(inputStream);

        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                if (integer == 1){
                    initEngine();
                }else{
                    finish();
                }
            }
        });
    }



    /**
     * Needs a live activity, so call it only between onCreate and onDestroy.
     */
    public static void runOnUI(Runnable runnable){
        _ins.runOnUiThread(runnable);
    }


    @Override
    protected void onStart(){
        super.onStart();
        SdkBridge.getInstance().onStart(SdkBridge.SDKTYPE_37);
    }


    @Override
    protected void onRestart(){
        super.onRestart();
        SdkBridge.getInstance().onRestart(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
        SdkBridge.getInstance().onResume(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
        SdkBridge.getInstance().onPause(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkBridge.getInstance().onStop(SdkBridge.SDKTYPE_37);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(isLoad){
            mPlugin.game_plugin_onDestory();
        }
        SdkBridge.getInstance().onDestroy(SdkBridge.SDKTYPE_37);
        // Clearing the reference makes getInstance return null until a new activity instance is
        // created.
        _ins = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only AR_CHECK_UPDATE is handled here, but every request code, including that one, is
        // also passed on to the SDK worker.
        switch(requestCode) {
            case AR_CHECK_UPDATE:
                checkApkUpdate(this);
                break;
        }
        SdkBridge.getInstance().onActivityResult(SdkBridge.SDKTYPE_37, requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkBridge.getInstance().onNewIntent(SdkBridge.SDKTYPE_37, intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is forwarded to the SDK, and default handling still follows for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SdkBridge.getInstance().onKeyDown(SdkBridge.SDKTYPE_37, keyCode,event);
		}
        return super.onKeyDown(keyCode, event);
    }
}
