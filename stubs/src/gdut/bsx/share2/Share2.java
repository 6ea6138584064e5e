/*
 * Stand-in for share2 (gdut.bsx.share2), which no Maven registry serves: the fields that
 * BaseActivity.share reads (a activity, b content type, c title, d file uri, e text,
 * f/g target component, h request code, i always show the system chooser).
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.net.Uri;

public class Share2 {
    public Activity a;
    public String b;
    public String c;
    public Uri d;
    public String e;
    public String f;
    public String g;
    public int h;
    public boolean i;

    public Share2(Builder builder, Object unused) {
        a = builder.a;
        b = builder.b;
        c = builder.c;
        d = builder.d;
        e = builder.e;
        f = builder.f;
        g = builder.g;
        h = builder.h;
        i = builder.i;
    }

    public static class Builder {
        public Activity a;
        public String b;
        public String c;
        public Uri d;
        public String e;
        public String f;
        public String g;
        public int h = -1;
        public boolean i = true;

        public Builder(Activity activity) {
            a = activity;
        }
    }
}
