package com.zenronex.tomato.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 一条记录为一段专注时长
 */
@Entity
public class FocusTimeData {
    @Id(autoincrement = true)
    Long id;
    // 记录时间
    String createTime;
    // 专注分钟数
    int focusTime;

    @Generated(hash = 1689964374)
    public FocusTimeData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getFocusTime() {
        return this.focusTime;
    }

    public void setFocusTime(int focusTime) {
        this.focusTime = focusTime;
    }
}
