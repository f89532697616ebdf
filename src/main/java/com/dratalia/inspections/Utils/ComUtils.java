/*
 * Reverses the order of the separator-delimited segments in a string.
 */
package com.dratalia.inspections.Utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ComUtils {

    /**
     * Joins the sep-separated parts in reverse order: "com.qiyiqi.manage1" with "." gives
     * "manage1.qiyiqi.com".
     */
    public static String reversePkg(String pkg, String sep) {
        // Pattern.quote makes "." split literally instead of acting as the any-character regex;
        // trailing empty parts are dropped.
        List<String> parts = Arrays.asList(pkg.split(Pattern.quote(sep)));
        Collections.reverse(parts);
        return TextUtils.join(sep, parts);
    }
}
