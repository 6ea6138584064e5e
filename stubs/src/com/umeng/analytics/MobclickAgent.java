// Stand-in for Umeng analytics (com.umeng.analytics), which no Maven registry serves: events are
// only logged. A null Context is accepted.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d("MobclickAgent", "onEvent " + eventId + " " + params);
    }
}
