/*
 * Holds the style of one border line: its type, its color as an int, its weight, and two special
 * markers for the top and left edges. It has plain fields with getters and setters and no checks,
 * so any int can be stored as the type, not only the three constants.
 */
package com.valtavan.mobile.style;

public class LineStyle {

    /**
     * 完整线
     */
    public static final int FULL_LINE = 0;
    /**
     * 隐藏线
     */
    public static final int HIDDEN_LINE = 1;

    /**
     * 双线
     */
    public static final int DOUBLE_LINE = 2;

    /**
     * 线型:0表示全线,1表示隐藏线，2双线
     */
    private int lineType;
    /**
     * 线色
     */
    private int lineColor;
    /**
     * 线磅
     */
    private float linePound;


    /**
     * Both markers start at 0 and accept any int through their setters.
     */
    private int TopSpecial = 0;// 上框线特殊标识

    private int LeftSpecial = 0;// 左边框线特殊标识

    public int getLineType() {
        return lineType;
    }

    /**
     * No range check is made, so values outside 0 to 2 are stored unchanged.
     */
    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLinePound() {
        return linePound;
    }

    public void setLinePound(float linePound) {
        this.linePound = linePound;
    }

    public int getTopSpecial() {
        return TopSpecial;
    }

    public void setTopSpecial(int topSpecial) {
        TopSpecial = topSpecial;
    }

    public int getLeftSpecial() {
        return LeftSpecial;
    }

    public void setLeftSpecial(int leftSpecial) {
        LeftSpecial = leftSpecial;
    }

}
