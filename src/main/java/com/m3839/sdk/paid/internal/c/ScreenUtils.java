/*
 * Returns the default display's size in pixels, using Display.getSize on API 13 and later and the
 * resource display metrics before that.
 */
package com.m3839.sdk.paid.internal.c;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenHeight(Context context){
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getDefaultDisplay(context);
            Point point = new Point();
            // getSize can leave out system decorations such as the navigation bar, so the result
            // may be smaller than the physical screen.
            display.getSize(point);
            height = point.y;
        } else{
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    public static int getScreenWidth(Context context){
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getDefaultDisplay(context);
            Point point = new Point();
            display.getSize(point);
            width = point.x;
        } else{
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    private static Display getDefaultDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
