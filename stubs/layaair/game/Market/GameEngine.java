// Stand-in for the LayaAir engine (layaair.game.Market.GameEngine): keeps the options and runtime proxy it
// is given, shows a plain placeholder view instead of the game, and records its calls (Trace "Engine").
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import standin.Trace;

/** Placeholder engine: a coloured TextView naming the game URL. */
public class GameEngine implements IPlugin {

    private final Context mContext;
    private final Map<String, String> mOptions = new TreeMap<>();
    private IPluginRuntimeProxy mProxy;
    private TextView mView;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int downloadThreadNum) {
        Object cacheDir = mProxy == null ? null : mProxy.laya_get_value("CacheDir");
        // Only records the call; the real engine starts loading and running the game here.
        Trace.add("Engine", "init threads=" + downloadThreadNum + " options=" + mOptions + " cacheDir=" + cacheDir);
    }

    @Override
    public View game_plugin_get_view() {
        if (mView == null) {
            mView = new TextView(mContext);
            mView.setBackgroundColor(Color.rgb(0x20, 0x30, 0x50));
            mView.setTextColor(Color.WHITE);
            mView.setGravity(Gravity.CENTER);
            mView.setText("LayaAir engine stand-in\n" + mOptions.get("gameUrl"));
        }
        return mView;
    }

    @Override
    public void game_plugin_onResume() {
        Trace.add("Engine", "onResume");
    }

    @Override
    public void game_plugin_onPause() {
        Trace.add("Engine", "onPause");
    }

    @Override
    public void game_plugin_onDestory() {
        Trace.add("Engine", "onDestory");
    }
}
