/*
 * Carries a changed Thing and a flag for sort-related changes; the fields stay null and false
 * unless their setters are called before posting.
 */
package com.zenronex.tomato.event;

import com.zenronex.tomato.db.model.Thing;

/*
    事务改变事件,完成/未开始状态改变,到期时间改变 会发送
 */
public class ThingChangeEvent {
    private Thing mThing;//改变的事件
    private boolean sortChanged; //是否是分类的事务改变事件


    public Thing getThing() {
        return mThing;
    }

    public void setThing(Thing thing) {
        mThing = thing;
    }

    public boolean isSortChanged() {
        return sortChanged;
    }

    public void setSortChanged(boolean sortChanged) {
        this.sortChanged = sortChanged;
    }
}
