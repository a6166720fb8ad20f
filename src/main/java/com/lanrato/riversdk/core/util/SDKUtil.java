/*
 * Sets the SDK's display language and records a short app-language code, and uploads the app's
 * configuration values to a parameter-collection endpoint. configSDKLocale maps a numeric code to
 * a Locale and applies it to the Context's resources. It then passes the locale's language and
 * string form to configAppLanguage, which reduces them to a code stored in UserInformation.
 * uploadADParams reflects over the declared fields of SDKConfig, renames each through a
 * PARAMS_<fieldName> string resource, adds package, app and channel details, posts the bundle and
 * reports the outcome with a toast.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

/*
 * 工具类
 */

public class SDKUtil {

    public static final String TAG = "SDKUtil";


    /**
     * 配置SDK语言环境
     *
     * @param sdkLocale   1:zh_CN ; 2:en_US; 3:zh_TW; 4:vi_VN; 5:th_TH 6:ko_KR 7:zh_TW 8:ja_JP
     */
    public static void configSDKLocale(Context context, int sdkLocale) {
        LogHelper.i(TAG,"configSDKLocale sdkLocale:"+sdkLocale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Codes outside 1 to 8 leave the current locale as it is, but the configuration is still
        // reapplied and the app language recomputed from it. Codes 3 and 7 both yield zh_TW, since
        // Locale.TAIWAN and Locale.TRADITIONAL_CHINESE are equal in Java.
        switch (sdkLocale) {
            case 1:
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                configuration.locale = Locale.US;
                break;
            case 3:
                configuration.locale = Locale.TAIWAN;
                break;
            case 4:
                configuration.locale = new Locale("vi", "VN");
                break;
            case 5:
                configuration.locale = new Locale("th", "TH");
                break;
            case 6:
                configuration.locale = Locale.KOREA;
                break;
            case 7:
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 8:
                configuration.locale = Locale.JAPAN;
                break;
            default:
                break;
        }
        // Pushes the changed locale into this Context's Resources, so strings loaded through them
        // afterwards use the new language.
        resources.updateConfiguration(configuration, dm);
        // Example: code 2 gives Locale.US, so configAppLanguage receives "en" and "en_US" and
        // stores "en".
        configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
    }

    /**
     * Matching is by substring in the order written, and the first branch that fits wins. "zh_TW",
     * "zh_HK" and "zh_MO" all store "tw", "zh_CN" stores "zh" only after the en, th and vi checks
     * fail, and "ja_JP" stores "jp". When StringVerifyUtil reports the locale empty, nothing is
     * stored.
     */
    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG,"configAppLanguage language:"+language+" locale:"+locale);
        if (StringVerifyUtil.isNotEmpty(locale)) {
            if (locale.contains("zh") && locale.contains("TW")) {
                //繁体 台湾
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("HK")) {
                //繁体 香港
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                //繁体 澳门
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                //英文
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                //泰文
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                //越南文
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                //简体 中国大陆
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                //日文
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                // Any other locale, such as "ko_KR", stores the plain language code, here "ko".
                UserInformation.getInstance().setAppLanguage(language);
            }
        }
    }


    /**
     * 数据上报
     */
    public static void uploadADParams(final Activity activity, String channelId) {

        // getDeclaredFields returns every field declared in SDKConfig, whatever its visibility,
        // and each successfully read field becomes one request entry.
        Field[] fileds = SDKConfig.class.getDeclaredFields();

        Bundle requestBundle = new Bundle();

        for (Field field : fileds) {

            //获取属性的名字
            String name = field.getName();

            String keyStr = "";
            String value = "";
            try {
                // For a static field, Field.get ignores its object argument. A field whose read
                // throws, such as an inaccessible or instance field, goes to the catch and is
                // skipped.
                Object valueObj = field.get(name);
                value = valueObj == null ? "" : field.get(field).toString();
                // The request key is the text of the string resource named PARAMS_ followed by the
                // field name, not the field name itself.
                keyStr = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + name));
            } catch (Exception e) {
                e.printStackTrace();
                // A field that cannot be read or has no matching resource is skipped.
                continue;
            }
            requestBundle.putString(keyStr, value);
        }

        String appType = "2";
        String appPackageName = activity.getPackageName(); //填写包名
        String appName = PackageUtil.getApplicationName(activity);

        // channelId fills both platformId and curPlatformId, and the package name is sent under
        // two keys.
        requestBundle.putString("platformId", channelId);
        requestBundle.putString("appType", appType);
        requestBundle.putString("curPlatformId", channelId);
        requestBundle.putString("appPackageName", appPackageName);//packagename
        requestBundle.putString("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        requestBundle.putString("APP_PACKAGE_NAME", appPackageName);//packagename
        requestBundle.putString("APP_NAME", appName);

        // The keys for the key hash and the launcher activity are also read from PARAMS_ string
        // resources, like the field keys above.
        String fbKeyhash = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH"));
        requestBundle.putString(fbKeyhash, PackageUtil.getKeyHash(activity));

        String launcherActivity = activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY"));

        requestBundle.putString(launcherActivity, PackageUtil.getLauncherActivity(activity));


        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);

        String url = "http://params.example/index.php?c=gameParams-checkParams&a=receiveParams";

        // Both outcomes are shown to the user as a toast; on error the message is also logged.
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                ToastUtil.toastByData(activity, "上报成功！");
            }

            @Override
            public void callbackError(String msg) {
                ToastUtil.toastByData(activity, msg);
                LogHelper.e(TAG, "uploadADParams callbackError msg=" + msg);
            }
        });
    }


}
