/*
 * Copies one cell's JSON attributes, including the nested ip object, into an InputReportStyle
 * through its setters.
 */
package com.ixrotor.mobile.inputreport.model;

import org.json.JSONObject;

/**
 * 填报报表参数设置类
 *
 */
public class InputReportAttributeSetter {

  JSONObject ipJson;
  JSONObject attJosn;

  public InputReportAttributeSetter(JSONObject json) {
    this.attJosn = json;
  }

  /**
   * Keys are read in a fixed order, and every getter throws on a missing or mistyped key. The
   * empty catch then stops the copy, so a cell lacking bdW keeps the values set before it and gets
   * none after it. Only fN is filled, never fn, and x, y, width and height are left alone.
   */
  private InputReportStyle setAttribute(InputReportStyle irs) {
    try {
      irs.setId(attJosn.getString("id"));
      irs.setV(attJosn.getString("v"));
      irs.setBlkC(attJosn.getString("blkC"));
      irs.setfC(attJosn.getString("fC"));
      irs.setbC(attJosn.getString("bC"));
      irs.sethA(attJosn.getString("hA"));
      irs.setvA(attJosn.getString("vA"));
      irs.setIdt(attJosn.getString("idt"));
      irs.setFs(attJosn.getDouble("fs"));
      irs.setB(attJosn.getBoolean("b"));
      irs.setI(attJosn.getBoolean("i"));
      irs.setU(attJosn.getBoolean("u"));
      irs.settW(attJosn.getBoolean("tW"));
      irs.setH(attJosn.getString("h"));
      irs.setBdC(attJosn.getString("bdC"));
      irs.setBdS(attJosn.getString("bdS"));
      irs.setBdW(attJosn.getString("bdW"));
      irs.setDgl(attJosn.getString("dgl"));
      ipJson = attJosn.getJSONObject("ip");
      if (ipJson != null) {
        irs.setdT(ipJson.getString("dT"));
        irs.setEs(ipJson.getString("es"));
        irs.setW(ipJson.getBoolean("w"));
        irs.setAc(ipJson.getString("ac"));
        irs.setfN(ipJson.getString("fN"));
        irs.setcE(ipJson.getString("cE"));
      }
    } catch (Exception e) {
    }
    return irs;
  }

}
