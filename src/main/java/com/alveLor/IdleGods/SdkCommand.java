/*
 * Parsed SDK request: target type, command name and JSON payload, with both strings defaulting to
 * "None".
 */
package com.alveLor.IdleGods;

import org.json.JSONObject;

public class SdkCommand {
    public String sSdkType = "None";
    public String sCommandType = "None";
    public JSONObject oData;
}
