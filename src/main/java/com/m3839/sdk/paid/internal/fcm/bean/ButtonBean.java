package com.m3839.sdk.paid.internal.fcm.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of a popup config: its text and the func it runs, such as exit_game.
 */
public class ButtonBean implements Parcelable {
    public String text; // 按钮文案
    public String action; // 按钮事件
    public String url;
    public String target;

    public ButtonBean(String text, String func) {
        this.text = text;
        this.action = func;
    }

    public ButtonBean(String text, String func, String url, String target) {
        this(text, func);
        this.url = url;
        this.target = target;
    }

    /**
     * Must read in the same order writeToParcel writes: text, action, url, target.
     */
    protected ButtonBean(Parcel in) {
        text = in.readString();
        action = in.readString();
        url = in.readString();
        target = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(action);
        dest.writeString(url);
        dest.writeString(target);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ButtonBean> CREATOR = new Creator<ButtonBean>() {
        @Override
        public ButtonBean createFromParcel(Parcel in) {
            return new ButtonBean(in);
        }

        @Override
        public ButtonBean[] newArray(int size) {
            return new ButtonBean[size];
        }
    };
}
