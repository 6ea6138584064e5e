/*
 * Stand-in for SimpleText's ContextProvider (com.jaychang.st, not served): holds the application
 * context (field context), which MyApp sets at start.
 */
package com.jaychang.st;

import android.content.Context;

public class ContextProvider {
    public static Context context;
}
