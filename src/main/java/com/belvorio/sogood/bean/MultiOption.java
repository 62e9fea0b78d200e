/*
 * Holds one selectable option row: a type code, a name, two description texts, two links, a list
 * index, a chosen flag and four spare values. Setters of the bound fields raise data-binding
 * change notifications so views showing them refresh, while the other setters only store.
 * Instances can be written to a Parcel and rebuilt from one, but value3 and value4 are not
 * written, so a rebuilt copy has 0 and null there.
 */
package com.belvorio.sogood.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

public class MultiOption extends BaseObservable implements Parcelable {
    private int type;
    @Bindable
    private String name;
    @Bindable
    private String describe1;
    @Bindable
    private String describe2;
    private String url;
    private String picUrl;
    @Bindable
    private int index;
    @Bindable
    private boolean isChoose;
    private String value1;
    private String value2;
    private long value3;
    private String value4;

    /**
     * Values for type; nothing in this class checks that type holds one of them.
     */
    public final static int TYPE_AUDIO = 0x33;
    public final static int TYPE_CONTACT = 0x34;
    public final static int TYPE_POI = 0x35;
    public final static int TYPE_DESTINATION = 0x36;

    /**
     * Leaves describe2, the links and the values null, index 0 and isChoose false; DistanceOrder
     * treats that null describe2 as distance 0.
     */
    public MultiOption(int type, String name, String describe1) {
        this.type = type;
        this.name = name;
        this.describe1 = describe1;
    }

    public MultiOption(int type, String name, String describe1, String describe2, String url, String picUrl, int index, boolean isChoose) {
        this.type = type;
        this.name = name;
        this.describe1 = describe1;
        this.describe2 = describe2;
        this.url = url;
        this.picUrl = picUrl;
        this.index = index;
        this.isChoose = isChoose;
    }

    public MultiOption() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one side must go at the
     * same position in the other, or every later value lands in the wrong field.
     */
    protected MultiOption(Parcel in) {
        type = in.readInt();
        name = in.readString();
        describe1 = in.readString();
        describe2 = in.readString();
        url = in.readString();
        picUrl = in.readString();
        value1 = in.readString();
        value2 = in.readString();
        index = in.readInt();
        // The flag travels as one byte: 1 for true, 0 for false.
        isChoose = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(describe1);
        dest.writeString(describe2);
        dest.writeString(url);
        dest.writeString(picUrl);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeInt(index);
        dest.writeByte((byte) (isChoose ? 1 : 0));
    }

    /**
     * 0 means no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    /**
     * Like the setters of url, picUrl and the value fields, this one sends no change notification.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // The number is the data-binding property id; the setters use 1 for describe1, 2 for
        // describe2, 3 for name, 4 for index and 5 for isChoose, and each must equal the id
        // generated for that field or observers hear about the wrong property.
        notifyPropertyChanged(3);
    }

    public String getDescribe1() {
        return describe1;
    }

    public void setDescribe1(String describe1) {
        this.describe1 = describe1;
        notifyPropertyChanged(1);
    }

    public String getDescribe2() {
        return describe2;
    }

    public void setDescribe2(String describe2) {
        this.describe2 = describe2;
        notifyPropertyChanged(2);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
        notifyPropertyChanged(5);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        notifyPropertyChanged(4);
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    /**
     * AudioPlayer reads this as a length in seconds when its player has no duration yet.
     */
    public long getValue3() {
        return value3;
    }

    public void setValue3(long value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    /**
     * The Parcelable framework finds this field by name; createFromParcel delegates to the Parcel
     * constructor and newArray only allocates an empty typed array.
     */
    public static final Creator<MultiOption> CREATOR = new Creator<MultiOption>() {
        @Override
        public MultiOption createFromParcel(Parcel in) {
            return new MultiOption(in);
        }

        @Override
        public MultiOption[] newArray(int size) {
            return new MultiOption[size];
        }
    };

    @Override
    public String toString() {
        return "MultiOption{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", describe1='" + describe1 + '\'' +
                ", describe2='" + describe2 + '\'' +
                ", url='" + url + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", value1='" + value1 + '\'' +
                ", value2='" + value2 + '\'' +
                ", value3=" + value3 +
                ", value4='" + value4 + '\'' +
                ", index=" + index +
                ", isChoose=" + isChoose +
                '}';
    }
}
