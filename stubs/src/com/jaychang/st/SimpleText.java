/*
 * Stand-in for SimpleText (com.jaychang.st), which no Maven registry serves: the members that
 * FirstActivity calls. first(text) selects the first occurrence of text, textColor(colorRes) colours
 * the selection, onClick(textView, listener) makes it a link that calls the listener.
 */
package com.jaychang.st;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class SimpleText extends SpannableString {
    private final Context context;
    private Range selected;

    public SimpleText(Context context, CharSequence text) {
        super(text);
        this.context = context;
    }

    public SimpleText first(String text) {
        int start = toString().indexOf(text);
        selected = start < 0 ? null : new Range(start, start + text.length());
        return this;
    }

    public SimpleText textColor(int colorRes) {
        if (selected != null) {
            setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes, null)), selected.start, selected.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        if (selected != null) {
            final Range range = selected;
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClicked(subSequence(range.start, range.end), range, null);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                }
            }, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
