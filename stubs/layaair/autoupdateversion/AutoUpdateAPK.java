// Stand-in for the LayaAir APK update checker (layaair.autoupdateversion.AutoUpdateAPK): there is no update
// server, so it reports the installed version and answers "no update" (1) on the main looper.
package layaair.autoupdateversion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import standin.Trace;

/** Runs the check on construction; the callback gets 1 = no update needed, go on. */
public class AutoUpdateAPK {

    public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (Exception e) {
            version = "unknown";
        }
        Trace.add("Engine", "AutoUpdateAPK " + context.getPackageName() + " " + version + ": no update");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(1);
            }
        });
    }
}
