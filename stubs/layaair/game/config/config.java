// Stand-in for the LayaAir engine's settings (layaair.game.config.config): loads the /assets/config.ini
// properties stream; "CheckNetwork" (1/true) sets m_bCheckNetwork.
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

import standin.Trace;

/** Engine settings read from config.ini (java.util.Properties format). */
public class config {

    private static config sInstance;

    /** Whether the host checks the network before the update check (key CheckNetwork). */
    public boolean m_bCheckNetwork = false;

    private final Properties mProperties = new Properties();

    public static synchronized config GetInstance() {
        if (sInstance == null) {
            sInstance = new config();
        }
        return sInstance;
    }

    /** Replaces the settings with those of the stream; a null stream leaves no settings. */
    public synchronized boolean init(InputStream in) {
        mProperties.clear();
        boolean loaded = false;
        if (in != null) {
            try {
                mProperties.load(in);
                loaded = true;
            } catch (IOException e) {
                Trace.add("Engine", "config read failed: " + e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        String check = mProperties.getProperty("CheckNetwork", "0").trim();
        m_bCheckNetwork = "1".equals(check) || "true".equalsIgnoreCase(check);
        Trace.add("Engine", "config " + (loaded ? new TreeMap<>(mProperties) : "not found"));
        return loaded;
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
