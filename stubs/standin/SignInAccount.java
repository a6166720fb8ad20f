// Stand-in support (no third-party counterpart): the account that the stand-in sign-ins (Facebook, Google,
// Huawei) answer: the one a test set, else one derived from this device's id; it also answers the Google and
// Huawei sign-ins.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.functions.callback.FunctionCallback;

import java.util.HashMap;
import java.util.Map;

/** One platform's signed-in account; each sign-in stand-in keeps its own. */
public final class SignInAccount {

    private final String mIdPrefix;
    private final String mNamePrefix;
    private boolean mSet;
    private String mId;
    private String mName;

    public SignInAccount(String idPrefix, String namePrefix) {
        mIdPrefix = idPrefix;
        mNamePrefix = namePrefix;
    }

    /** Test only: the account the next sign-ins answer; a null id means the user cancels. */
    public synchronized void set(String id, String name) {
        mSet = true;
        mId = id;
        mName = name;
    }

    /** Test only: back to the account derived from the device id. */
    public synchronized void reset() {
        mSet = false;
        mId = null;
        mName = null;
    }

    /** "id" and "name" of the account; id null: the user cancels; id "": no device id yet. */
    public synchronized Map<String, String> current() {
        Map<String, String> account = new HashMap<>();
        if (mSet) {
            account.put("id", mId);
            account.put("name", mName);
        } else {
            String deviceId = SDKInformation.getInstance().getDeviceId();
            account.put("id", deviceId.isEmpty() ? "" : mIdPrefix + deviceId);
            account.put("name", mNamePrefix + deviceId.substring(0, Math.min(8, deviceId.length())));
        }
        return account;
    }

    /**
     * Answers a sign-in on the main looper, as after the platform's screen returns: the current
     * account, cancelCode when the user cancels, failCode with no device id yet. Recorded under the
     * platform's name.
     */
    public void signIn(String platform, int cancelCode, int failCode, final FunctionCallback<Map<String, String>> callback) {
        final Map<String, String> account = current();
        final String id = account.get("id");
        final String name = account.get("name");
        Handler main = new Handler(Looper.getMainLooper());
        if (id == null) {
            Trace.add(platform, "signIn cancelled");
            main.post(() -> callback.onFailure(cancelCode, platform + " sign-in cancelled by the user"));
        } else if (id.isEmpty()) {
            Trace.add(platform, "signIn failed: no device id, the SDK is not initialised");
            main.post(() -> callback.onFailure(failCode, "no device id: the SDK is not initialised"));
        } else {
            Trace.add(platform, "signIn " + id + " " + name);
            main.post(() -> callback.onSuccess(account));
        }
    }
}
