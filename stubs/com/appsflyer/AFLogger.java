// Stand-in for the AppsFlyer logger settings (com.appsflyer.AFLogger): the log level constant the SDK sets.
package com.appsflyer;

/** AppsFlyer log settings. */
public class AFLogger {

    public enum LogLevel {
        /**
         * Only VERBOSE exists here; the AppsFlyer enum also has NONE, ERROR, WARNING, INFO and
         * DEBUG.
         */
        VERBOSE
    }
}
