/*
 * A plain holder for one report cell's display properties: font, alignment, page breaking, spans
 * and position, hidden and visible flags, borders and diagonal, and, for graphic cells, image and
 * chart data. It has no logic; every field is read and written only through its getter and setter,
 * and no value is checked. ReportStyle reads the position and span once, when it is built.
 */
package com.valtavan.mobile.style;

public class ViewStyle {
    /**
     * Every String field starts as null until its setter runs, so readers must allow for null.
     */
    private String fontStyle;//字体名
    /**
     * Starts at 0 until set; no range is enforced.
     */
    private int fontNum;//字体大小
    private boolean bold;//字体加粗
    private boolean italic;//字体斜体
    private boolean underLine;//是否有下划线
    private boolean rowBreakPage;//是否分行截页
    private boolean colBreakPage;//是否分列截页
    private boolean splitted;//是否合并拆分
    /**
     * Stored as a bare int; no named constants for its values are defined here.
     */
    private int adjust;//格子内数据和格子对齐
    private boolean wordWrap;//是否自动换行
    /**
     * Like the page-break flags beside it, false until set.
     */
    private boolean stretchWhenPaged;
    private String fontColor;//字体颜色
    private String backgroundColor;//背景颜色
    private String value;//其该单元格的执行结果
    /**
     * Both alignment fields are bytes, so only -128 to 127 fit and callers must cast an int before
     * calling the setter.
     */
    private byte HorizontalAlign;//水平对齐
    private byte VerticalAlign;//垂直对齐
    private double indent;//缩进
    private int extendedMode;//扩充模式
    /**
     * topH and leftH are stored exactly as given, with no parsing here.
     */
    private String topH;
    private String leftH;
    private String href;//超链接跳转的内容
    /**
     * Stored next to href as a plain string and null until set.
     */
    private String linkWin;
    private boolean blankCase;//是否是空的单元格
    private boolean colHide;//判断是否是被隐藏的列
    private boolean rowHide;//判断是否是被隐藏的行
    /**
     * Starts false, so a style that is never set reads as not visible.
     */
    private boolean visible;//判断当前报表是否可见
    /**
     * Both spans default to 0, not 1, so a span that is never set reads as 0.
     */
    private int rowSpan;//行跨度
    private int colSpan;//列跨度
    /**
     * ReportStyle copies both positions in its constructor, so they must be set before one is
     * built.
     */
    private int rowPosition;//行的位置
    private int colPosition;//列的位置
    private String valueName;//未执行时候的单元格样式
    private String htmlEvent;//对象的事件属性
    private String tip;//MOUSEOVER的动作
    private String notes;//批注
    private boolean modified;//判断固定单元格是否被更改

    /**
     * The border arrays stay null until set, and their length is not checked, so the four-side
     * order holds only if callers supply it.
     */
    private String[] borderColor;//边框颜色上右下左
    private int[] borderType;//边框样式
    private float[] borderWidth;//边框宽度上右下左
    private String diagonalColor;//对角线颜色
    /**
     * A plain int; the values it may take are not checked here.
     */
    private int diagonalStyle;//对角线种类
    private double diagonalWidth;//对角线宽度
    //==================以上是格子属相，以下是图形单元格的属性==========================
    private int dateType;//0是图片，1是图表
    private String iUrl;//请求图片的路径以及参数信息
    private String fcUrl;
    private String graph;//存储图表类型的字段
    private String fImg;//选中状态时的图片地址
    private String bImg;//未选中状态时的图片地址
    private String fcData;//图表数据
    /**
     * sSty and disp are stored exactly as given.
     */
    private String sSty;
    private String disp;

    public int getRowPosition() {
        return rowPosition;
    }

    public void setRowPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    public int getColPosition() {
        return colPosition;
    }

    public void setColPosition(int colPosition) {
        this.colPosition = colPosition;
    }

    public boolean isBlankCase() {
        return blankCase;
    }

    public void setBlankCase(boolean blankCase) {
        this.blankCase = blankCase;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Named getVisible rather than isVisible, unlike the other boolean getters.
     */
    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRowHide() {
        return rowHide;
    }

    public void setRowHide(boolean rowHide) {
        this.rowHide = rowHide;
    }

    public boolean isColHide() {
        return colHide;
    }

    public void setColHide(boolean colHide) {
        this.colHide = colHide;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getAdjust() {
        return adjust;
    }

    public void setAdjust(int adjust) {
        this.adjust = adjust;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    /**
     * Writes the capitalized field directly; the getter and setter use the usual bean case.
     */
    public byte getHorizontalAlign() {
        return HorizontalAlign;
    }

    public void setHorizontalAlign(byte horizontalAlign) {
        HorizontalAlign = horizontalAlign;
    }

    public byte getVerticalAlign() {
        return VerticalAlign;
    }

    public void setVerticalAlign(byte verticalAlign) {
        VerticalAlign = verticalAlign;
    }

    public double getIndent() {
        return indent;
    }

    public void setIndent(double indent) {
        this.indent = indent;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontNum() {
        return fontNum;
    }

    public void setFontNum(int fontNum) {
        this.fontNum = fontNum;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public int getExtendedMode() {
        return extendedMode;
    }

    public void setExtendedMode(int extendedMode) {
        this.extendedMode = extendedMode;
    }

    public String getLeftH() {
        return leftH;
    }

    public void setLeftH(String leftH) {
        this.leftH = leftH;
    }

    public String getTopH() {
        return topH;
    }

    public void setTopH(String topH) {
        this.topH = topH;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLinkWin() {
        return linkWin;
    }

    public void setLinkWin(String linkWin) {
        this.linkWin = linkWin;
    }

    public boolean isStretchWhenPaged() {
        return stretchWhenPaged;
    }

    public void setStretchWhenPaged(boolean stretchWhenPaged) {
        this.stretchWhenPaged = stretchWhenPaged;
    }

    public boolean isRowBreakPage() {
        return rowBreakPage;
    }

    public void setRowBreakPage(boolean rowBreakPage) {
        this.rowBreakPage = rowBreakPage;
    }

    public boolean isColBreakPage() {
        return colBreakPage;
    }

    public void setColBreakPage(boolean colBreakPage) {
        this.colBreakPage = colBreakPage;
    }

    public boolean isSplitted() {
        return splitted;
    }

    public void setSplitted(boolean splitted) {
        this.splitted = splitted;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getHtmlEvent() {
        return htmlEvent;
    }

    public void setHtmlEvent(String htmlEvent) {
        this.htmlEvent = htmlEvent;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the stored array itself, so writing into it changes this style.
     */
    public String[] getBorderColor() {
        return borderColor;
    }

    /**
     * Keeps the passed reference without copying, as do the other array setters.
     */
    public void setBorderColor(String[] borderColor) {
        this.borderColor = borderColor;
    }

    public int[] getBorderType() {
        return borderType;
    }

    public void setBorderType(int[] borderType) {
        this.borderType = borderType;
    }

    public float[] getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float[] borderWidth) {
        this.borderWidth = borderWidth;
    }

    public String getDiagonalColor() {
        return diagonalColor;
    }

    public void setDiagonalColor(String diagonalColor) {
        this.diagonalColor = diagonalColor;
    }

    public int getDiagonalStyle() {
        return diagonalStyle;
    }

    public void setDiagonalStyle(int diagonalStyle) {
        this.diagonalStyle = diagonalStyle;
    }

    public double getDiagonalWidth() {
        return diagonalWidth;
    }

    public void setDiagonalWidth(double diagonalWidth) {
        this.diagonalWidth = diagonalWidth;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /**
     * The accessor names keep the field's lowercase second letter, as in getiUrl, getfImg and
     * getbImg.
     */
    public String getiUrl() {
        return iUrl;
    }

    public void setiUrl(String iUrl) {
        this.iUrl = iUrl;
    }

    public String getFcUrl() {
        return fcUrl;
    }

    public void setFcUrl(String fcUrl) {
        this.fcUrl = fcUrl;
    }

    public String getGraph() {
        return graph;
    }

    public void setGraph(String graph) {
        this.graph = graph;
    }

    public String getfImg() {
        return fImg;
    }

    public void setfImg(String fImg) {
        this.fImg = fImg;
    }

    public String getbImg() {
        return bImg;
    }

    public void setbImg(String bImg) {
        this.bImg = bImg;
    }

    public String getFcData() {
        return fcData;
    }

    public void setFcData(String fcData) {
        this.fcData = fcData;
    }

    /**
     * Unlike getiUrl, this pair capitalizes the second letter, so the names are getSSty and
     * setSSty.
     */
    public String getSSty() {
        return sSty;
    }

    public void setSSty(String sSty) {
        this.sSty = sSty;
    }

    public String getDisp() {
        return disp;
    }

    public void setDisp(String disp) {
        this.disp = disp;
    }
}
