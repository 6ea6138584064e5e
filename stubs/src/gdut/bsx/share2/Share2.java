/*
 * Stand-in for share2 (gdut.bsx.share2), which no Maven registry serves: the fields that
 * BaseActivity.share reads.
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.net.Uri;

/**
 * Unlike share2, whose Share2 starts the share itself through shareBySystem, this stub only holds
 * the builder's values and starts nothing.
 */
public class Share2 {
    public Activity activity;
    public String contentType;
    public String title;
    public Uri shareFileUri;
    public String contentText;
    public String componentPackageName;
    public String componentClassName;
    public int requestCode;
    public boolean forcedUseSystemChooser;

    public Share2(Builder builder, Object unused) {
        activity = builder.activity;
        contentType = builder.contentType;
        title = builder.title;
        shareFileUri = builder.shareFileUri;
        contentText = builder.contentText;
        componentPackageName = builder.componentPackageName;
        componentClassName = builder.componentClassName;
        requestCode = builder.requestCode;
        forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    public static class Builder {
        public Activity activity;
        public String contentType;
        public String title;
        public Uri shareFileUri;
        public String contentText;
        public String componentPackageName;
        public String componentClassName;
        public int requestCode = -1;
        public boolean forcedUseSystemChooser = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }
    }
}
