// Stand-in for Umeng push (com.umeng.message), which no Maven registry serves: it only logs. A null
// Context is accepted.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
        Log.d("PushAgent", "onAppStart");
    }
}
