package shared.text.format.helper;

import android.util.Log;

import java.util.HashMap;

/**
 * Small string and parameter-map helpers used by the ad listeners and screens.
 */
public class AnalyticsParams {

    /** Logs prefix + ex as an error under tag. */
    public static void logError(String prefix, Exception ex, String tag) {
        Log.e(tag, prefix + ex);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static StringBuilder concatToBuilder(String... parts) {
        return newBuilder((Object[]) parts);
    }

    public static StringBuilder newBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder text(String start) {
        return new StringBuilder(start);
    }

    /** A fresh map for event parameters. */
    public static HashMap<String, String> newParamsMap() {
        return new HashMap<>();
    }

    public static HashMap<String, String> create() {
        return new HashMap<>();
    }
}
