/*
 * Its one log method has an empty body, so calls have no effect.
 */
package com.fennolor.art.studio.logging;

public class UnityLogger {
    private static String tag = "Unity";

    public static void log(String msg) {
    }
}
