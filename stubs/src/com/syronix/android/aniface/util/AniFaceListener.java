// Stand-in for the listener of the AniFace native engine (syronix SDK, JNI), which no registry
// serves; see AniFaceManager.
package com.syronix.android.aniface.util;

public interface AniFaceListener {
    void onFaceExists(boolean exists);
}
