/*
 * Carries one home feature between screens as a Parcelable. writeToParcel and the Parcel
 * constructor move the same four fields.
 */
package com.evvinix.common.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera feature of the home page; type 1-9 picks the screen that opens it.
 */
public class FaceBean implements Parcelable {
    public String faceId;
    public int type;
    public String title;
    public String imgUrl;

    public FaceBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: faceId, type, title, imgUrl. A field added
     * on one side must be added on the other side at the same place.
     */
    protected FaceBean(Parcel in) {
        faceId = in.readString();
        type = in.readInt();
        title = in.readString();
        imgUrl = in.readString();
    }

    /**
     * Used by the platform to rebuild instances from a Parcel. newArray only allocates the array.
     */
    public static final Creator<FaceBean> CREATOR = new Creator<FaceBean>() {
        @Override
        public FaceBean createFromParcel(Parcel in) {
            return new FaceBean(in);
        }

        @Override
        public FaceBean[] newArray(int size) {
            return new FaceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(faceId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(imgUrl);
    }

    public String getFaceId() {
        return faceId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
