package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK code needs no generated R class.
 * An unknown name gives 0.
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // Names are resolved at run time in the app's own package. 0 is never a valid id, so
        // callers must test for it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
