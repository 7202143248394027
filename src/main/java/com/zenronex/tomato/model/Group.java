/*
 * A plain holder for one group header row. HomeFragment fills the title, count and expand key, and
 * the key is read to decide whether the group's rows are shown.
 */
package com.zenronex.tomato.model;

/**
 * 列表中的分组标题行：标题、事项个数，以及保存展开状态的 SP 键
 */
public class Group {
    private String title;
    private int count;
    private String expandSp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 未设置时按标题生成键，如日历页的各清单分组
     */
    public String getExpandSp() {
        // For example, the title "Work" gives "key_Work_expand_state".
        return expandSp != null ? expandSp : "key_" + title + "_expand_state";
    }

    public void setExpandSp(String expandSp) {
        this.expandSp = expandSp;
    }
}
