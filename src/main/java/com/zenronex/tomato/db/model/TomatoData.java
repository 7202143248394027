package com.zenronex.tomato.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 一条记录为一个完成的番茄钟
 */
@Entity
public class TomatoData {
    @Id(autoincrement = true)
    Long id;
    // 完成时间
    String createTime;

    @Generated(hash = 1437467389)
    public TomatoData() {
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
}
