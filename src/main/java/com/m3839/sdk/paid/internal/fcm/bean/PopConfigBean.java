/*
 * Describes one server-sent prompt: a type 1 general popup or a type 2 floating window, with its
 * moment, texts, link, buttons, final action and close button. It is Parcelable so a list can
 * travel in an Intent to HykbFcmActivity. toString feeds the parse logs.
 */
package com.m3839.sdk.paid.internal.fcm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PopConfigBean implements Parcelable {
    public int type; // 1:通用弹窗 2:悬浮窗
    public int onlyFirst; // 是否只弹窗一次
    /**
     * Orders countdown entries, highest first; pop configs without the key and the offline config
     * leave it at 0.
     */
    public int moment;
    public String title;
    public String content;
    public List<String> tips;
    public LinkBean linkBean;
    public List<ButtonBean> buttonBeans;
    public FinalBean finalBean;
    public CloseButtonBean closeButtonBean;

    @Override
    public String toString() {
        return "PopConfigBean{" +
                "type=" + type +
                ", onlyFirst=" + onlyFirst +
                ", moment=" + moment +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", tips=" + tips +
                ", linkBean=" + linkBean +
                ", buttonBeanList=" + buttonBeans +
                ", finalBean=" + finalBean +
                ", closeButtonBean=" + closeButtonBean +
                '}';
    }

    public PopConfigBean() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected PopConfigBean(Parcel in) {
        type = in.readInt();
        onlyFirst = in.readInt();
        moment = in.readInt();
        title = in.readString();
        content = in.readString();
        tips = in.createStringArrayList();
        // Beans written with writeParcelable carry their class name, so a class loader is supplied
        // to rebuild them.
        linkBean = in.readParcelable(LinkBean.class.getClassLoader());
        // Buttons are written with writeTypedList, which omits class names, so ButtonBean.CREATOR
        // reads them back.
        buttonBeans = in.createTypedArrayList(ButtonBean.CREATOR);
        finalBean = in.readParcelable(FinalBean.class.getClassLoader());
        closeButtonBean = in.readParcelable(CloseButtonBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(onlyFirst);
        dest.writeInt(moment);
        dest.writeString(title);
        dest.writeString(content);
        // A null tips or buttons list survives the round trip as null.
        dest.writeStringList(tips);
        dest.writeParcelable(linkBean, flags);
        dest.writeTypedList(buttonBeans);
        dest.writeParcelable(finalBean, flags);
        dest.writeParcelable(closeButtonBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopConfigBean> CREATOR = new Creator<PopConfigBean>() {
        @Override
        public PopConfigBean createFromParcel(Parcel in) {
            return new PopConfigBean(in);
        }

        @Override
        public PopConfigBean[] newArray(int size) {
            return new PopConfigBean[size];
        }
    };
}
