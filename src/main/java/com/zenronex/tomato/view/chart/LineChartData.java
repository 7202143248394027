/*
 * Plain holder for one chart point: the integer that LineChart scales and prints, and the label
 * drawn under the axis.
 */
package com.zenronex.tomato.view.chart;

/**
 * 折线图的一个点：数值和横轴下的文字
 */
public class LineChartData {
    private int point;
    private String item;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
