/*
 * Shows one editable report cell: a RelativeLayout that stacks an EditText and an ImageView, draws
 * its own borders from the cell JSON, and keeps a realValue that can differ from the visible text.
 * Text edits update realValue and, for edit style cells, ask the attached NormalInputReportEngine
 * to recompute dependent formulas. setcNow("1") adds validation through the same engine when the
 * cell loses focus. The engine must be attached with setReportEngine before either can run.
 */
package com.ixrotor.mobile.inputreport.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtavan.mobile.line.DrawLine;
import com.valtavan.mobile.report.NewQueryBoolean;
import com.valtavan.mobile.rowinput.EditAndDelEventHandler;
import com.valtavan.mobile.rowinput.RowBlock;
import com.valtavan.mobile.rowinput.RowBlocksManager;
import com.valtavan.mobile.style.LineStyle;
import com.ixrotor.mobile.inputreport.engine.NormalInputReportEngine;

import org.json.JSONObject;

/**
 * 普通填报
 *
 */
public class NormalInputReport extends RelativeLayout {

  /**
   * The cellJson from the constructor supplies the border styles, and its id drives formula
   * recompute and the row block lookup.
   */
  public Context context;
  public JSONObject cellJson;
  /**
   * Both children fill the cell. The image is added last, so it draws above the text until
   * setFront(false) or another bringToFront changes the order.
   */
  private EditText editText;
  private ImageView imageView;

  public final int LIFE_LINE = 1;
  public final int RIGHT_LINE = 3;
  public final int TOP_LINE = 2;
  public final int BOTTOM_LINE = 4;

  /**
   * 编辑单元格代码：<br/>
   * 0:有检查并提示当前录入信息是否有效 1:弹出目录树风格 2:弹出选择框风格 3:弹出日期控件风格 4:弹出权限设置风格
   * 5:弹出布尔值风格 6:弹出单选风格 7:以浮动单元格方式实现代码选择风格
   */
  int dT = 0;

  /**
   * inputDataType, validateCondition and isIgnoreEmpty are only stored and returned by this class.
   */
  public int getInputDataType() {
    return inputDataType;
  }

  public void setInputDataType(int inputDataType) {
    this.inputDataType = inputDataType;
  }

  public String getValidateCondition() {
    return validateCondition;
  }

  public void setValidateCondition(String validateCondition) {
    this.validateCondition = validateCondition;
  }

  public String getIsIgnoreEmpty() {
    return isIgnoreEmpty;
  }

  public void setIsIgnoreEmpty(String isIgnoreEmpty) {
    this.isIgnoreEmpty = isIgnoreEmpty;
  }

  /**
   * 录入数据类型
   **/
  int inputDataType;
  /**
   * 单元格校验条件
   **/
  String validateCondition;
  /**
   * 单元格是否忽略空值设置
   **/
  String isIgnoreEmpty;


  /**
   * These settings come in through setters, and only cNow changes behaviour in this class.
   */
  int eS = 0;
  String eC = "";
  int cW = 0;
  String aC = "";
  int fN = 0;
  String cE = "";
  String cP = "";
  String cNow = "";

  /**
   * The value reported to callers. It follows the text unless a non-empty String tag on the
   * EditText or the boolean picker supplies another value.
   */
  CharSequence realValue = "";
  /**
   * 对齐方式：0（默认不设置对齐方式，走前台默认设置）、1：左对齐，2：右对齐，3：居中，4：垂直居中，5：左右上下居中
   **/
  int aT = 0;

  /**
   * True for edit style cells: touches are intercepted, and text changes trigger a formula
   * recompute.
   */
  private boolean editTextStyle = false;

  public int getaT() {
    return aT;
  }

  public void setaT(int aT) {
    this.aT = aT;
  }

  public NormalInputReport(Context context, JSONObject jsonObjectCell) {
    super(context);

    this.context = context;
    this.cellJson = jsonObjectCell;

    this.setPadding(0, 0, 0, 0);
    // ViewGroups skip onDraw by default; without this call the border lines in onDraw would never
    // appear.
    this.setWillNotDraw(false);
    initLayout();
  }

  private void initLayout() {
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
      android.view.ViewGroup.LayoutParams.MATCH_PARENT);

    editText = new EditText(context);
    editText.setLayoutParams(lp);
    editText.setPadding(0, 0, 0, 0);
    // Alpha 0 keeps the cell and its drawn borders visible behind the text.
    editText.setBackgroundColor(0x00FFFFFF);

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                int arg3) {
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                    int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
        // The visible text is stored first, then a non-empty String tag replaces it: text "Yes"
        // with tag "1" stores "1". A tag of another type makes the cast throw.
        setRealValue(editText.getText().toString());
        String reaVal = (String) editText.getTag();
        if (!"".equals(reaVal) && reaVal != null) {
          setRealValue(reaVal);
        }
        // A picked value (edit style cells) recomputes the formulas that use this cell.
        if (editTextStyle && reportEngine != null) {
          reportEngine.autoArithmeticExplore(cellJson.optString("id"));
        }

      }
    });

    this.addView(editText);

    imageView = new ImageView(context);
    imageView.setLayoutParams(lp);

    this.addView(imageView);

    new EditAndDelEventHandler(this, context);
  }

  public String geteC() {
    return eC;
  }

  public void seteC(String eC) {
    this.eC = eC;
  }

  public String getRealValue() {
    return realValue == null ? "" : realValue.toString();
  }

  public void setRealValue(CharSequence realValue) {
    this.realValue = realValue;
  }

  private int x, y, w, h, xt, yt, wt, ht;

  /**
   * 保存单元格的initialXXX属性
   *
   * @param cellJson 单元格属性
   */
  public void saveInitialCellProps(JSONObject cellJson) throws Exception {
    // The parameter shadows the cellJson field and is not stored. A missing fs throws after the
    // layout params are already applied.
    this.x = cellJson.getInt("x");
    this.y = cellJson.getInt("y");
    this.w = cellJson.getInt("w");
    this.h = cellJson.getInt("h");

    // Example: x 10, y 20, w 100, h 30 gives a 100 by 30 cell at (10, 20) inside an AbsoluteLayout
    // parent.
    AbsoluteLayout.LayoutParams LP = new AbsoluteLayout.LayoutParams(w, h, x, y);
    this.setLayoutParams(LP);

    this.initialTextSize = cellJson.getDouble("fs");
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
      // The lists are ordered left, top, right, bottom, as the indices in onDraw show. A missing
      // key, short list or bad value is caught after the fields set so far, which returns a partly
      // filled style.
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

  /**
   * setX and setY take int, so they overload rather than override View.setX(float). They change
   * only the stored field, not the layout params.
   */
  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void setW(int w) {
    this.w = w;
  }

  public void setH(int h) {
    this.h = h;
  }

  public int getXt() {
    return xt;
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

  /**
   * Named getX_2 because View already has a float getX().
   */
  public int getX_2() {
    return x;
  }

  public int getY_2() {
    return y;
  }

  public int getW() {
    return w;
  }

  public int getH() {
    return h;
  }

  public int getdT() {
    return dT;
  }

  public void setdT(int dT) {
    this.dT = dT;
  }

  public int geteS() {
    return eS;
  }

  public void seteS(int eS) {
    this.eS = eS;
  }

  public int getcW() {
    return cW;
  }

  private NormalInputReportEngine reportEngine;

  public String getcNow() {
    return cNow;
  }

  /**
   * Only "1" installs the listener, and passing another value does not remove one already set.
   * When focus is lost, the engine validates this cell. The EditText's parent is this view, so the
   * whole cell turns translucent red (0x99FF0000) on failure and transparent again on success.
   */
  public void setcNow(final String cNow) {
    this.cNow = cNow;
    if ("1".equals(cNow)) {
      editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View arg0, boolean inFocus) {

          if (reportEngine != null) {
            if (!inFocus) {
              boolean result = reportEngine.inputValueProcessor(NormalInputReport.this, cNow);
              View parent = (View) editText.getParent();
              if (!result) {
                parent.setBackgroundColor(0x99FF0000);
              } else {
                parent.setBackgroundColor(0x00FFFFFF);
              }
            }
          }
        }
      });
    }
  }

  public void setcW(int cW) {
    this.cW = cW;
  }

  public String getaC() {
    return aC;
  }

  public void setaC(String aC) {
    this.aC = aC;
  }

  public int getfN() {
    return fN;
  }

  public void setfN(int fN) {
    this.fN = fN;
  }

  public String getcE() {
    return cE;
  }

  public void setcE(String cE) {
    this.cE = cE;
  }

  public String getcP() {
    return cP;
  }

  public void setcP(String cP) {
    this.cP = cP;
  }

  /**
   * 超链接地址
   *
   */
  private String href = "";

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  /*
   * 有超链接地址、为编辑风格或单元格属于行块时拦截触摸事件
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true keeps touches away from the EditText and sends them to this view's
    // onTouchEvent. For plain cells, the row block search runs on every intercepted event.
    if (!"".equals(href) || editTextStyle) {
      return true;
    } else {
      RowBlock rowBlock = RowBlocksManager.getInst().searchRowBlock(
          cellJson.optString("id"), RowBlocksManager.getInst().getRowBlocks());
      if (rowBlock == null) {
        return super.onInterceptTouchEvent(ev);
      } else {
        return true;
      }
    }
  }

  /**
   * Filled from fs by saveInitialCellProps.
   */
  private double initialTextSize;

  /**
   * 单元格文本的初始fontsize
   */
  public double getInitialTextSize() {
    return initialTextSize;
  }

  public void setInitialTextSize(double initialTextSize) {
    this.initialTextSize = initialTextSize;
  }

  private int cellIdent = 0;

  public int getCellIdent() {
    return cellIdent;
  }

  public void setCellIdent(int cellIdent) {
    this.cellIdent = cellIdent;
  }

  /**
   * The text and font methods below forward to the EditText.
   */
  public void setTextColor(int blkC) {
    editText.setTextColor(blkC);
  }

  public TextPaint getPaint() {
    return editText.getPaint();
  }

  public Object getText() {
    return editText.getText();
  }

  public void setText(CharSequence value) {
    editText.setText(value);
  }

  public void setTextSize(int unit, float path) {
    editText.setTextSize(unit, path);
  }

  public void setTypeface(Typeface typeface, int bAndI) {
    editText.setTypeface(typeface, bAndI);
  }

  public void setTransformationMethod(PasswordTransformationMethod instance) {
    editText.setTransformationMethod(instance);
  }

  public void setGravityEditText(int gravity) {
    editText.setGravity(gravity);
  }

  public void setImage(BitmapDrawable drImage) {
    imageView.setImageDrawable(drImage);
  }

  public void setFront(boolean front) {
    // true raises the image over the text; false raises the text over the image.
    if (front) {
      imageView.bringToFront();
    } else {
      editText.bringToFront();
    }
  }

  public void setBackground(BitmapDrawable drImage) {
    // Sets the image view's background, which getBackgroundDrawable does not return; that method
    // returns the image drawable set by setImage.
    imageView.setBackgroundDrawable(drImage);
  }

  public Drawable getBackgroundDrawable() {
    return imageView.getDrawable();
  }

  /**
   * 设置是为编辑风格还是条件风格，如果是条件风格就不用触发报表之间的跳转事件处理
   */
  public void setEditTextStyle(boolean style) {
    this.editTextStyle = style;
  }

  /**
   * Unlike the BitmapDrawable overload, this one raises the image. A BitmapDrawable argument
   * selects that more specific overload, which does not.
   */
  public void setImage(Drawable drawable) {
    imageView.setImageDrawable(drawable);
    imageView.bringToFront();
  }

  public void setEditTextEnabled(boolean enable) {
    editText.setEnabled(enable);
  }

  public EditText getEditText() {
    return editText;
  }

  public void setTextSing() {
    editText.setSingleLine(true);
  }

  private NewQueryBoolean queryBoolean;

  /**
   * Hides the text and image and adds a new NewQueryBoolean seeded with the current text. Each
   * call adds another view and replaces the queryBoolean reference.
   */
  public void showBooleanView(String operators) {

    editText.setVisibility(View.GONE);
    imageView.setVisibility(View.GONE);

    queryBoolean = new NewQueryBoolean(context);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
      android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    queryBoolean.setLayoutParams(lp);
    queryBoolean.setGravity(Gravity.CENTER);
    queryBoolean.setBoolean(operators, editText.getText().toString());
    queryBoolean.setNormalInputReport(this);

    queryBoolean.bringToFront();

    this.addView(queryBoolean);
  }

  public String getBooleanVal() {
    // Stays empty until showBooleanView has created the picker.
    String val = "";
    if (queryBoolean != null) {
      val = queryBoolean.getVal();
    }
    return val;
  }

  public void setTypeface(Typeface paramValueTypeface) {
    editText.setTypeface(paramValueTypeface);

  }

  /**
   * The int overload uses EditText's default unit, scaled pixels; the two-argument form takes an
   * explicit unit.
   */
  public void setTextSize(int textSize) {
    editText.setTextSize(textSize);
  }

  public void setReportEngine(NormalInputReportEngine reportEngine) {
    this.reportEngine = reportEngine;
  }

  public void upadateBoolean() {
    // Needs showBooleanView first, since queryBoolean is otherwise null. setText fires
    // afterTextChanged, which may take realValue from a tag and already recompute for edit style
    // cells. The following setRealValue then forces the picked value, and the engine recomputes
    // again.
    String val = queryBoolean.getVal();
    editText.setText(val);
    setRealValue(val);
    if (reportEngine != null) {
      reportEngine.autoArithmeticExplore(cellJson.optString("id"));
    }
  }
}
