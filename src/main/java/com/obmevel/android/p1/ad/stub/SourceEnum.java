package com.obmevel.android.p1.ad.stub;

/**
 * The ad networks a source slot can name; the code is the slot table's "source" value.
 */
public enum SourceEnum {
    GDT("GDT"),
    CSJ("CSJ");

    public final String code;

    SourceEnum(String code) {
        this.code = code;
    }

    public boolean codeEquals(String source) {
        return code.equalsIgnoreCase(source);
    }
}
