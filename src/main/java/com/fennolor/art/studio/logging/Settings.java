/*
 * Static settings: the extensions isSupportedExtension matches, a mutable catalog and index, and
 * isEnabled, which always returns true.
 */
package com.fennolor.art.studio.logging;

import com.fennolor.art.studio.keys.FileKeys;

public class Settings {

    public static final String[] extensions = new String[] {
            "bin"
    };

    public static FileKeys catalog;
    public static int selectedIndex;

    public static boolean isEnabled() {
        return true;
    }
}
