/* Stand-in for SimpleText's Range (com.jaychang.st, not served): the span a link covers. */
package com.jaychang.st;

public class Range {
    public final int start;
    public final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
