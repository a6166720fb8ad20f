/*
 * Reads the bundled android_config asset as Java properties and exposes GameConfigUrl and
 * PushAppId through a lazily created singleton. MainActivity must already be registered, because
 * the asset is opened through it.
 */
package com.alveLor.IdleGods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AndroidConfig {
    static private AndroidConfig _ins;

    public String sGameConfig = "";
    public String sPushAppId = "";

    public AndroidConfig(){
        resolveNetConfigProperties();
    }

    static public AndroidConfig getInstance(){
        if(_ins == null){
            _ins = new AndroidConfig();
        }
        return _ins;
    }

    /**
     * A read failure is only printed and leaves an empty Properties, so both fields become null
     * rather than staying empty strings.
     */
    public void resolveNetConfigProperties() {
        Properties props = new Properties();
        try (InputStream fis = MainActivity.getInstance().getAssets().open("android_config")) {
            BufferedReader buffread = new BufferedReader(new InputStreamReader(fis));
            props.load(buffread);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if(props != null) {
            sGameConfig = props.getProperty("GameConfigUrl");
            sPushAppId = props.getProperty("PushAppId");
        }
    }
}
