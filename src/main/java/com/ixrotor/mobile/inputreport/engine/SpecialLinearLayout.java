/*
 * Displays one report cell as a LinearLayout placed by absolute coordinates and draws its own four
 * borders. saveInitialCellProps turns the x, y, w and h values into AbsoluteLayout parameters, so
 * the view expects an AbsoluteLayout parent. Each draw reads border styles from the public
 * cellJson field, which has to be assigned separately.
 */
package com.ixrotor.mobile.inputreport.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.style.LineStyle;

import org.json.JSONObject;

/**
 * 通用单元格显示类
 *
 */
public class SpecialLinearLayout extends LinearLayout {

  private int x;
  private int y;
  private int w;
  private int h;

  private int xt;
  private int yt;
  private int wt;
  private int ht;
  public JSONObject cellJson;

  /**
   * Side codes passed to DrawLine.drawCellLine; onDraw pairs each one with an index into the comma
   * lists of the border keys.
   */
  public final int LIFE_LINE = 1;
  public final int RIGHT_LINE = 3;
  public final int TOP_LINE = 2;
  public final int BOTTOM_LINE = 4;

  public SpecialLinearLayout(Context context) {
    super(context);
  }

  /**
   * Named getX_2 because View already declares a float getX(), which an int getX() could not
   * override.
   */
  public int getX_2() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY_2() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }

  public int getW() {
    return w;
  }

  public void setW(int w) {
    this.w = w;
  }

  public int getH() {
    return h;
  }

  public void setH(int h) {
    this.h = h;
  }

  public void setXt(int xt) {
    this.xt = xt;
  }

  public int getYt() {
    return yt;
  }

  public void setYt(int yt) {
    this.yt = yt;
  }

  public int getWt() {
    return wt;
  }

  public void setWt(int wt) {
    this.wt = wt;
  }

  public int getHt() {
    return ht;
  }

  public void setHt(int ht) {
    this.ht = ht;
  }

  public int getXt() {
    return xt;
  }


  /**
   * 保存单元格的initialXXX属性
   *
   * @param cellJson 单元格属性
   */
  public void saveInitialCellProps(JSONObject cellJson) throws Exception {
    // The parameter shadows the cellJson field and is not stored, so drawing still depends on the
    // field. getInt throws on a missing key, and the fields assigned before it stay changed.
    this.x = cellJson.getInt("x");
    this.y = cellJson.getInt("y");
    this.w = cellJson.getInt("w");
    this.h = cellJson.getInt("h");

    AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);

    this.setLayoutParams(LP);
  }

  /**
   * 获得单元格的线条样式
   *
   * @param linNum
   * @return 记录线条属性相关的数据
   */
  private LineStyle getLineStyle(int linNum) {
    LineStyle ls = new LineStyle();
    try {
      if ("-1".equals(cellJson.getString("l"))) {
        ls.setLeftSpecial(1);
      }
      if ("-1".equals(cellJson.getString("t"))) {
        ls.setTopSpecial(1);
      }
      // The border lists are ordered left, top, right, bottom: for bdC
      // "#000000,#FF0000,#00FF00,#0000FF", index 2 gives the right line #00FF00. A short list or a
      // bad value throws and is caught, and the style keeps whatever was set before it.
      ls.setLineColor(Color.parseColor(cellJson.getString("bdC").trim().split(",")[linNum]));
      ls.setLinePound(Float.parseFloat(cellJson.getString("bdW").trim().split(",")[linNum]));
      ls.setLineType(Integer.parseInt(cellJson.getString("bdS").trim().split(",")[linNum]));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ls;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    DrawLine lineDrawer = new DrawLine();

    lineDrawer.drawCellLine(canvas, this, LIFE_LINE, getLineStyle(0));
    lineDrawer.drawCellLine(canvas, this, RIGHT_LINE, getLineStyle(2));
    lineDrawer.drawCellLine(canvas, this, TOP_LINE, getLineStyle(1));
    lineDrawer.drawCellLine(canvas, this, BOTTOM_LINE, getLineStyle(3));

  }
}
