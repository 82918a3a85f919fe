/*
 * Turns an HTML string into styled text with Android's Html parser.
 */
package com.melrinia.utils;

import android.text.Html;
import android.text.Spanned;

public class StringUtils {

    public static Spanned getStrFromHtml(String text) {
        return Html.fromHtml(text);
    }
}
