/*
 * Holds the share texts, verify URL and report root in a lazily created singleton that the rest of
 * the app shares. The fields can be filled from the bundled game_config asset, and MainActivity
 * overwrites them from the downloaded JSON config.
 */
package com.alveLor.IdleGods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class GameConfig {
    static private GameConfig _ins;

    public String sTitle = "";
    public String sDesc = "";
    public String sWebUrl = "";
    public String sImageUrl = "";
    /**
     * Stays 0 until a ShareResourceType value is loaded, either from the asset or from the remote
     * JSON.
     */
    public int nResourceType = 0;
    public String sVerifyUrl = "";
    public String sReportRoot = "";

    static public GameConfig getInstance(){
        if(_ins == null){
            _ins = new GameConfig();
        }
        return _ins;
    }


    /**
     * A missing key sets its string field to null. A ShareResourceType that is not a decimal
     * integer makes parseInt throw NumberFormatException out of this method, because only
     * IOException is caught.
     */
    public void resolveNetConfigProperties() {
        Properties props = null;
        try (InputStream fis = MainActivity.getInstance().getAssets().open("game_config")) {
            if(fis == null){
                return;
            }
            props = new Properties();
            BufferedReader buffread = new BufferedReader(new InputStreamReader(fis));
            props.load(buffread);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if(props != null) {
            sTitle = props.getProperty("ShareTitle");
            sDesc = props.getProperty("ShareDesc");
            sWebUrl = props.getProperty("ShareWebUrl");
            sImageUrl = props.getProperty("ShareImageUrl");
            String sShareType = props.getProperty("ShareResourceType");
            sVerifyUrl = props.getProperty("VerifyURL");
            if(sShareType != null) {
                nResourceType = Integer.parseInt(sShareType);
            }
        }
    }
}
