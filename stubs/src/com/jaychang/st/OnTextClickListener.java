/* Stand-in for SimpleText's click callback (com.jaychang.st, not served). */
package com.jaychang.st;

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
