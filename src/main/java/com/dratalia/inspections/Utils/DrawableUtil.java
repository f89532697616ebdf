/*
 * Looks up a drawable's resource id by its name at run time.
 */
package com.dratalia.inspections.Utils;

import android.content.Context;

public class DrawableUtil {

    /**
     * The id of the app's drawable with this name, 0 when there is none.
     */
    public static int getDrawableResId(Context context, String name) {
        // Searches only the app's own package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
