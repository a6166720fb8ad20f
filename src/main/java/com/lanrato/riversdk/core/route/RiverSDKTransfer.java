/*
 * Creates the platform-specific API and Application objects by reflection from a string key. Two
 * static tables, filled once in the static initializer, map the same six keys to fully qualified
 * class names. Each getter looks up the name, instantiates it through ReflectUtil.getObject and
 * casts the result. A new platform needs its key added to both tables.
 */
package com.lanrato.riversdk.core.route;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.model.DataBundle;

public class RiverSDKTransfer {

    /**
     * Maps a platform key to the class name of its RiverSDKBaseApi implementation.
     */
    private static final DataBundle API_PATH_CONFIG = new DataBundle();
    /**
     * Maps a platform key to the class name of its BaseApplication implementation.
     */
    private static final DataBundle APPLICATION_PATH_CONFIG = new DataBundle();

    static {
        initApiPathConfig();
        initApplicationPathConfig();
    }

    private static void initApiPathConfig() {
        API_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        API_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        API_PATH_CONFIG.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        API_PATH_CONFIG.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        API_PATH_CONFIG.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        API_PATH_CONFIG.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
    }

    private static void initApplicationPathConfig() {
        APPLICATION_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        APPLICATION_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        APPLICATION_PATH_CONFIG.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        APPLICATION_PATH_CONFIG.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        APPLICATION_PATH_CONFIG.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        APPLICATION_PATH_CONFIG.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
    }

    /**
     * Throws RuntimeException, with the class path and key in the message, when instantiation
     * yields null. A class that is not a RiverSDKBaseApi fails at the cast with
     * ClassCastException.
     */
    public static RiverSDKBaseApi getRiverSDKApi(String platform) {
        // 根据默认的路径(反射获取SDKApi获取实例对象)
        String fullClassPath = API_PATH_CONFIG.getStringData(platform);
        Object obj = ReflectUtil.getObject(fullClassPath);
        if(obj == null){
            throw new RuntimeException(fullClassPath+" RiverSDK:Create "+ platform+" RiverSDKBaseApi Object Failed");
        }
        return (RiverSDKBaseApi)obj;
    }
    /**
     * Works like getRiverSDKApi but reads the Application table and casts to BaseApplication.
     */
    public static BaseApplication getRiverSDKApplication(String platform) {
        String fullClassPath = APPLICATION_PATH_CONFIG.getStringData(platform);
        Object obj = ReflectUtil.getObject(fullClassPath);
        if(obj == null){
            throw new RuntimeException(fullClassPath+" RiverSDK:Create "+platform+" Application Object Failed");
        }
        return (BaseApplication)obj;
    }


}
