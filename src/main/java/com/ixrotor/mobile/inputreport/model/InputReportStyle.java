/*
 * Holds the display and input settings of one report cell as plain fields with getters and setters
 * and no logic of its own. Top-level cell keys map to fields of the same name, the ip object
 * supplies the input settings, and position and size are kept as doubles.
 */
package com.ixrotor.mobile.inputreport.model;

/**
 * 填报报表样式类
 *
 */
public class InputReportStyle {

  /**
   * Names match the cell JSON keys. Strings are kept raw, so the comma-separated border lists bdC,
   * bdS and bdW are not split here.
   */
  private String id;
  private String v;
  private String blkC;
  private String fC;
  private String bC;
  private String hA;
  private String vA;
  private String idt;
  /**
   * fn is a separate field from fN below, and their accessors differ only in case: getFn and
   * getfN.
   */
  private String fn;
  /**
   * Read with getDouble, so an integer font size such as 12 is stored as 12.0.
   */
  private double fs;
  private boolean b;
  private boolean i;
  private boolean u;
  private boolean tW;
  private String h;
  private String bdC;
  private String bdS;
  private String bdW;
  private String dgl;

  /**
   * From here to cE the values come from the nested ip object of the cell JSON.
   */
  private String dT;
  private String es;

  private boolean w;
  private String ac;
  private String fN;
  private String cE;

  /**
   * InputReportAttributeSetter does not fill the geometry, so these stay 0.0 until set.
   */
  private double x;
  private double y;
  private double width;
  private double height;

  public String getId() {
    return id;
  }


  public void setId(String id) {
    this.id = id;
  }


  public String getV() {
    return v;
  }


  public void setV(String v) {
    this.v = v;
  }


  public String getBlkC() {
    return blkC;
  }


  public void setBlkC(String blkC) {
    this.blkC = blkC;
  }


  public String getfC() {
    return fC;
  }


  public void setfC(String fC) {
    this.fC = fC;
  }


  public String getbC() {
    return bC;
  }


  public void setbC(String bC) {
    this.bC = bC;
  }


  public String gethA() {
    return hA;
  }


  public void sethA(String hA) {
    this.hA = hA;
  }


  public String getvA() {
    return vA;
  }


  public void setvA(String vA) {
    this.vA = vA;
  }


  public String getIdt() {
    return idt;
  }


  public void setIdt(String idt) {
    this.idt = idt;
  }


  public String getFn() {
    return fn;
  }


  public void setFn(String fn) {
    this.fn = fn;
  }


  public double getFs() {
    return fs;
  }


  public void setFs(double fs) {
    this.fs = fs;
  }


  /**
   * The flags b, i, u and tW are read with getBoolean, which also accepts the strings "true" and
   * "false".
   */
  public boolean isB() {
    return b;
  }


  public void setB(boolean b) {
    this.b = b;
  }


  public boolean isI() {
    return i;
  }


  public void setI(boolean i) {
    this.i = i;
  }


  public boolean isU() {
    return u;
  }


  public void setU(boolean u) {
    this.u = u;
  }


  public boolean istW() {
    return tW;
  }


  public void settW(boolean tW) {
    this.tW = tW;
  }


  public String getH() {
    return h;
  }


  public void setH(String h) {
    this.h = h;
  }


  public String getBdC() {
    return bdC;
  }


  public void setBdC(String bdC) {
    this.bdC = bdC;
  }


  public String getBdS() {
    return bdS;
  }


  public void setBdS(String bdS) {
    this.bdS = bdS;
  }


  public String getBdW() {
    return bdW;
  }


  public void setBdW(String bdW) {
    this.bdW = bdW;
  }


  public String getDgl() {
    return dgl;
  }


  public void setDgl(String dgl) {
    this.dgl = dgl;
  }


  public String getdT() {
    return dT;
  }


  public void setdT(String dT) {
    this.dT = dT;
  }


  public String getEs() {
    return es;
  }


  public void setEs(String es) {
    this.es = es;
  }


  public boolean isW() {
    return w;
  }


  public void setW(boolean w) {
    this.w = w;
  }


  public String getAc() {
    return ac;
  }


  public void setAc(String ac) {
    this.ac = ac;
  }


  public String getfN() {
    return fN;
  }


  public void setfN(String fN) {
    this.fN = fN;
  }


  public String getcE() {
    return cE;
  }


  public void setcE(String cE) {
    this.cE = cE;
  }


  public double getX() {
    return x;
  }


  public void setX(double x) {
    this.x = x;
  }


  public double getY() {
    return y;
  }


  public void setY(double y) {
    this.y = y;
  }


  public double getWidth() {
    return width;
  }


  public void setWidth(double width) {
    this.width = width;
  }


  public double getHeight() {
    return height;
  }


  public void setHeight(double height) {
    this.height = height;
  }

}
