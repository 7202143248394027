package com.zenronex.tomato.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 一条记录为一次完成的事项
 */
@Entity
public class TodoDoneData {
    @Id(autoincrement = true)
    Long id;
    // 完成的事项 ID
    Long thingId;
    // 完成时间
    String createTime;

    @Generated(hash = 1208843925)
    public TodoDoneData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThingId() {
        return this.thingId;
    }

    public void setThingId(Long thingId) {
        this.thingId = thingId;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
