/*
 * Email check built on Android's EMAIL_ADDRESS pattern.
 */
package com.ixtalor.healthmarkets.utils;

import android.util.Patterns;

/**
 * String checks used by the forms.
 */
public class StringUtils {

    /**
     * True when the whole text is one email address, e.g. "jane@example.com".
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
