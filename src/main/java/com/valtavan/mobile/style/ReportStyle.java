/*
 * Pairs a ViewStyle with a location array and copies the cell's row and column position and spans
 * when it is built. These four values are a snapshot, so later setter calls on the ViewStyle do
 * not reach rp, cp, rs or cs. Only location can be replaced afterwards.
 */
package com.valtavan.mobile.style;

public class ReportStyle {
    /**
     * 单元格相对于整个报表的位置
     */
    private int rp;
    private int cp;
    /**
     * 单元格跨度
     */
    private int rs;
    private int cs;

    private int[] location;
    private ViewStyle vs;

    public ReportStyle(ViewStyle vs, int[] location) {
        this.vs = vs;
        // Keeps the caller's array reference, so changes the caller makes to it show through here.
        this.location = location;
        this.rp = vs.getRowPosition();
        this.cp = vs.getColPosition();
        this.rs = vs.getRowSpan();
        this.cs = vs.getColSpan();
    }

    public int getRp() {
        return rp;
    }

    public int getCp() {
        return cp;
    }

    public int getRs() {
        return rs;
    }

    public int getCs() {
        return cs;
    }

    public ViewStyle getVs() {
        return vs;
    }

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }


}
