/*
 * Holds whether a popup's close button shows and its func string, and carries both across a Parcel
 * as one byte then a string.
 */
package com.m3839.sdk.paid.internal.fcm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseButtonBean implements Parcelable {
    public boolean show; // 是否显示关闭按钮
    public String func; // 关闭按钮事件

    public CloseButtonBean(boolean show, String func) {
        this.show = show;
        this.func = func;
    }

    /**
     * Reads in the order writeToParcel writes; any nonzero byte means shown.
     */
    protected CloseButtonBean(Parcel in) {
        show = in.readByte() != 0;
        func = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeString(func);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloseButtonBean> CREATOR = new Creator<CloseButtonBean>() {
        @Override
        public CloseButtonBean createFromParcel(Parcel in) {
            return new CloseButtonBean(in);
        }

        @Override
        public CloseButtonBean[] newArray(int size) {
            return new CloseButtonBean[size];
        }
    };
}
