// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.qq.e.ads.nativ;

public class ADSize {
    public final int width;
    public final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
