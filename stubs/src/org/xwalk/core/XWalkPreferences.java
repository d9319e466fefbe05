// Stand-in for the Crosswalk browser engine's global preferences: keeps the values it is given.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

    private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        // No WebView setting changes, unlike Crosswalk, which applies the preference to its
        // engine.
        values.put(key, enabled);
    }
}
