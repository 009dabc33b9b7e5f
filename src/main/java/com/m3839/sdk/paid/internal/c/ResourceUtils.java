/*
 * Looks up resource ids by name and type in the context's own package through getIdentifier, which
 * returns 0 when no such resource exists; the three helpers fix the type to id, drawable or
 * layout.
 */
package com.m3839.sdk.paid.internal.c;

import android.content.Context;

public class ResourceUtils {

    public static int getIdResId(Context context, String resName) {
        return getResourceId(context, resName, "id");
    }

    public static int getDrawableResId(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    public static int getLayoutResId(Context context, String resName) {
        return getResourceId(context, resName, "layout");
    }

    public static int getResourceId(Context appContext, String resName, String type) {
        return appContext.getResources().getIdentifier(resName, type, appContext.getPackageName());
    }
}
