package com.zenronex.tomato.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Sort implements Parcelable {
    public static final Creator<Sort> CREATOR = new Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel in) {
            return new Sort(in);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };

    // -1 为收集箱，-2 表示全部（不入库）
    @Id(autoincrement = true)
    Long id;
    // 清单名称
    String sortname;
    // 清单颜色，如 #aaaaaa
    String color;
    // 未完成事项个数
    int count;
    // 是否为用户创建或修改过
    boolean custom;

    @Generated(hash = 1312972581)
    public Sort() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSortname() {
        return this.sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getCustom() {
        return this.custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.sortname);
        dest.writeString(this.color);
        dest.writeInt(this.count);
        dest.writeByte(this.custom ? (byte) 1 : (byte) 0);
    }

    protected Sort(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.sortname = in.readString();
        this.color = in.readString();
        this.count = in.readInt();
        this.custom = in.readByte() != 0;
    }
}
