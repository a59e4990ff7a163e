package com.misavia.mobileapp;

import java.util.regex.Pattern;

/**
 * Tells HTML text (plan descriptions may be either) from plain text.
 */
public class DetectHtml {

    private static final Pattern HTML = Pattern.compile("</?[a-zA-Z][^>]*>|&(#\\d+|[a-zA-Z]+);");

    public static boolean isHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }
}
