/*
 * Turns resource names into ids in the app's own package, one helper per resource type, all
 * through Resources.getIdentifier.
 */
package com.telrirex;

import android.content.Context;

public class ResUtil {

    public static int getLayout(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers should
        // check for 0; name is the bare name, e.g. main for R.layout.main.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAnim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * Attributes resolve in the app's package, not the framework's.
     */
    public static int getAttr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }
}
