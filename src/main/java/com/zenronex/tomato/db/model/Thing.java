package com.zenronex.tomato.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Thing implements Parcelable {
    public static final Creator<Thing> CREATOR = new Creator<Thing>() {
        @Override
        public Thing createFromParcel(Parcel in) {
            return new Thing(in);
        }

        @Override
        public Thing[] newArray(int size) {
            return new Thing[size];
        }
    };

    @Id(autoincrement = true)
    Long id;
    // 标题
    String title;
    // 所属排序ID
    Long sortID;
    // 总共需要番茄钟个数
    int tomatoCount;
    // 已使用番茄钟个数
    int usedTomataCount;
    // 事项级别
    int level;
    // 备注
    String remark;
    // 到期时间
    String expire;
    // 到期重复
    String repeatexpire;
    String monthexpire;
    // 创建时间
    String createDate;
    // 提醒时间
    String remindTime;
    // 完成时间
    String finishTime;
    // 重复情况
    int repeat;
    // 所需时间
    int mindTime;
    // 星期
    String weekDay;
    // 是否完成
    boolean isFinish;
    // 是否删除
    boolean isDelete;
    // 是否为指导事项
    boolean isGuide;

    @Generated(hash = 1903721208)
    public Thing(Long id, String title, Long sortID, int tomatoCount,
            int usedTomataCount, int level, String remark, String expire,
            String repeatexpire, String monthexpire, String createDate,
            String remindTime, String finishTime, int repeat, int mindTime,
            String weekDay, boolean isFinish, boolean isDelete, boolean isGuide) {
        this.id = id;
        this.title = title;
        this.sortID = sortID;
        this.tomatoCount = tomatoCount;
        this.usedTomataCount = usedTomataCount;
        this.level = level;
        this.remark = remark;
        this.expire = expire;
        this.repeatexpire = repeatexpire;
        this.monthexpire = monthexpire;
        this.createDate = createDate;
        this.remindTime = remindTime;
        this.finishTime = finishTime;
        this.repeat = repeat;
        this.mindTime = mindTime;
        this.weekDay = weekDay;
        this.isFinish = isFinish;
        this.isDelete = isDelete;
        this.isGuide = isGuide;
    }

    @Generated(hash = 674296207)
    public Thing() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getSortID() {
        return this.sortID;
    }

    public void setSortID(Long sortID) {
        this.sortID = sortID;
    }

    public int getTomatoCount() {
        return this.tomatoCount;
    }

    public void setTomatoCount(int tomatoCount) {
        this.tomatoCount = tomatoCount;
    }

    public int getUsedTomataCount() {
        return this.usedTomataCount;
    }

    public void setUsedTomataCount(int usedTomataCount) {
        this.usedTomataCount = usedTomataCount;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExpire() {
        return this.expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemindTime() {
        return this.remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getFinishTime() {
        return this.finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getMindTime() {
        return this.mindTime;
    }

    public void setMindTime(int mindTime) {
        this.mindTime = mindTime;
    }

    public String getWeekDay() {
        return this.weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public boolean getIsFinish() {
        return this.isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getIsGuide() {
        return this.isGuide;
    }

    public void setIsGuide(boolean isGuide) {
        this.isGuide = isGuide;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeValue(this.sortID);
        dest.writeInt(this.tomatoCount);
        dest.writeInt(this.usedTomataCount);
        dest.writeInt(this.level);
        dest.writeString(this.remark);
        dest.writeString(this.expire);
        dest.writeString(this.repeatexpire);
        dest.writeString(this.monthexpire);
        dest.writeString(this.createDate);
        dest.writeString(this.remindTime);
        dest.writeString(this.finishTime);
        dest.writeInt(this.repeat);
        dest.writeInt(this.mindTime);
        dest.writeString(this.weekDay);
        dest.writeByte(this.isFinish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGuide ? (byte) 1 : (byte) 0);
    }

    public String getRepeatexpire() {
        return this.repeatexpire;
    }

    public void setRepeatexpire(String repeatexpire) {
        this.repeatexpire = repeatexpire;
    }
    public String getMonthexpire() {
        return this.monthexpire;
    }

    public void setMonthexpire(String monthexpire) {
        this.monthexpire = monthexpire;
    }

    protected Thing(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.sortID = (Long) in.readValue(Long.class.getClassLoader());
        this.tomatoCount = in.readInt();
        this.usedTomataCount = in.readInt();
        this.level = in.readInt();
        this.remark = in.readString();
        this.expire = in.readString();
        this.repeatexpire = in.readString();
        this.monthexpire = in.readString();
        this.createDate = in.readString();
        this.remindTime = in.readString();
        this.finishTime = in.readString();
        this.repeat = in.readInt();
        this.mindTime = in.readInt();
        this.weekDay = in.readString();
        this.isFinish = in.readByte() != 0;
        this.isDelete = in.readByte() != 0;
        this.isGuide = in.readByte() != 0;
    }
}
