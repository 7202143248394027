/*
 * A plain holder with no logic. Name and path stay null until set, and the path is not checked.
 */
package com.zenronex.tomato.model;

/**
 * 铃声：名称与文件路径
 */
public class Ring {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
