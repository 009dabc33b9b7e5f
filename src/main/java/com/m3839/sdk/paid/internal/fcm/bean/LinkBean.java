package com.m3839.sdk.paid.internal.fcm.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link of a popup config: the text shown and the url it opens, carried inside a PopConfigBean.
 */
public class LinkBean implements Parcelable {
    public String text; // 链接文案
    public String url;
    public String target;

    public LinkBean(String text, String url, String target) {
        this.text = text;
        this.url = url;
        this.target = target;
    }

    /**
     * Must read in the same order writeToParcel writes: text, url, target.
     */
    protected LinkBean(Parcel in) {
        text = in.readString();
        url = in.readString();
        target = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(target);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkBean> CREATOR = new Creator<LinkBean>() {
        @Override
        public LinkBean createFromParcel(Parcel in) {
            return new LinkBean(in);
        }

        @Override
        public LinkBean[] newArray(int size) {
            return new LinkBean[size];
        }
    };
}
