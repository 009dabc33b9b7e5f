package com.m3839.sdk.paid.internal.fcm.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a popup config does when its time is up: the time and the func to run.
 */
public class FinalBean implements Parcelable {
    public int time;
    public String func;
    public String url;
    public String target;

    public FinalBean(int time, String func) {
        this.time = time;
        this.func = func;
    }

    public FinalBean(int time, String func, String url, String target) {
        this(time, func);
        this.url = url;
        this.target = target;
    }

    /**
     * Must read in the same order writeToParcel writes: time, func, url, target.
     */
    protected FinalBean(Parcel in) {
        time = in.readInt();
        func = in.readString();
        url = in.readString();
        target = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(func);
        dest.writeString(url);
        dest.writeString(target);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FinalBean> CREATOR = new Creator<FinalBean>() {
        @Override
        public FinalBean createFromParcel(Parcel in) {
            return new FinalBean(in);
        }

        @Override
        public FinalBean[] newArray(int size) {
            return new FinalBean[size];
        }
    };
}
