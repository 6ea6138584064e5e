/*
 * Carries one wallpaper between screens as a Parcelable, writing and reading its eight fields in
 * one fixed order. lockFlag travels in the parcel as well, so a flag set before the bean is passed
 * arrives set.
 */
package com.evvinix.common.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper: type 2 is an image, any other type a video; costType 0 is free. lockFlag is set
 * on the client.
 */
public class WallPaperBean implements Parcelable {
    public String id;
    public String category;
    public String title;
    public String url;
    public String thumbnail;
    public int type;
    public int costType;
    public boolean lockFlag;

    public WallPaperBean() {
    }

    /**
     * Must read in writeToParcel's order: five strings, two ints, then the flag byte. Reordering
     * either side shifts every later field.
     */
    protected WallPaperBean(Parcel in) {
        id = in.readString();
        category = in.readString();
        title = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        type = in.readInt();
        costType = in.readInt();
        // The flag travels as a byte. Any non-zero byte reads as true, and writeToParcel writes
        // only 1 or 0.
        lockFlag = in.readByte() != 0;
    }

    public static final Creator<WallPaperBean> CREATOR = new Creator<WallPaperBean>() {
        @Override
        public WallPaperBean createFromParcel(Parcel in) {
            return new WallPaperBean(in);
        }

        @Override
        public WallPaperBean[] newArray(int size) {
            return new WallPaperBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(type);
        dest.writeInt(costType);
        dest.writeByte((byte) (lockFlag ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public int getCostType() {
        return costType;
    }

    public boolean getLockFlag() {
        return lockFlag;
    }

    /**
     * The only setter. The server fields change only through direct field writes or the Parcel
     * constructor.
     */
    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }
}
