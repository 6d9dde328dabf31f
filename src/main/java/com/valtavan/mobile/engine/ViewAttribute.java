/*
 * Builds a ViewStyle for one report cell from a JSON object with short keys, copying each value
 * through the matching setter. Missing keys fall back to the org.json opt defaults (0, false,
 * empty string, NaN for doubles). The exceptions are fields set only when present or non-empty,
 * and the border lists, which get explicit defaults.
 */
package com.valtavan.mobile.engine;

import com.valtavan.mobile.style.ViewStyle;

import org.json.JSONObject;

public class ViewAttribute {

	ViewStyle vs = new ViewStyle();
	
	public ViewAttribute(JSONObject va) {

		vs.setRowPosition(va.optInt("rP"));

		vs.setColPosition(va.optInt("cP"));

		vs.setBlankCase(va.optBoolean("bC"));

		vs.setRowSpan(va.optInt("rS"));

		vs.setColSpan(va.optInt("cS"));

		vs.setValue(va.optString("va"));

		// has() separates an absent dp, stored as null, from a present one, even an empty one.
		if (va.has("dp")) {

			vs.setDisp(va.optString("dp"));

		} else {

			vs.setDisp(null);

		}

		vs.setVisible(va.optBoolean("vb"));

		vs.setRowHide(va.optBoolean("rH"));

		vs.setColHide(va.optBoolean("cH"));

		vs.setFontColor(va.optString("fC"));

		String bg = va.optString("bgC");

		// Only a six-character colour is applied; otherwise the setter is not called and ViewStyle
		// keeps its own background value.
		if (bg.length() == 6) {

			vs.setBackgroundColor(va.optString("bgC"));

		}

		vs.setAdjust(va.optInt("aj"));

		vs.setWordWrap(va.optBoolean("tW"));

		vs.setHorizontalAlign((byte) va.optInt("hA"));

		vs.setVerticalAlign((byte) va.optInt("vA"));

		vs.setIndent(va.optDouble("idt"));

		vs.setFontStyle(va.optString("fN"));

		vs.setFontNum(va.optInt("fS"));

		vs.setBold(va.optBoolean("b"));

		vs.setItalic(va.optBoolean("i"));

		vs.setUnderLine(va.optBoolean("ul"));

		vs.setExtendedMode(va.optInt("etd"));

		vs.setLeftH(va.optString("lH"));

		vs.setTopH(va.optString("tH"));

		vs.setHref(va.optString("h"));

		vs.setLinkWin(va.optString("tg"));

		vs.setStretchWhenPaged(va.optBoolean("sWP"));

		vs.setRowBreakPage(va.optBoolean("rBP"));

		vs.setColBreakPage(va.optBoolean("cBP"));

		vs.setSplitted(va.optBoolean("sp"));

		vs.setValueName(va.optString("vn"));

		vs.setHtmlEvent(va.optString("he"));

		vs.setTip(va.optString("t"));

		vs.setNotes(va.optString("n"));

		vs.setModified(va.optBoolean("mf"));

		String[] borderColor = va.optString("bdC").trim().split(",");

		vs.setBorderColor(borderColor);

		int borderType[];
		// Exactly four comma-separated parts are needed; an empty part becomes 80, and a
		// non-numeric one throws NumberFormatException. split drops trailing empty parts, so
		// ",2,3,4" gives 80, 2, 3, 4, but "1,2,3," gives three parts and falls back to all 80.
		String[] bt = va.optString("bdT").split(",");

		if (bt.length == 4) {

			borderType = new int[4];

			for (int i = 0; i < bt.length; i++) {

				int bt_newValue = Integer.parseInt("".equals(bt[i]) ? "80"
						: bt[i]);

				borderType[i] = bt_newValue;

			}

		} else {

			borderType = new int[] { 80, 80, 80, 80 };

		}

		vs.setBorderType(borderType);

		float borderWidth[];
		// Follows the same rule as the border types, with 1 as the fill-in. A missing bdW splits
		// into one empty part, so it gives widths of 1 on all four sides.
		String[] bw = va.optString("bdW").split(",");

		if (bw.length == 4) {

			borderWidth = new float[4];

			for (int i = 0; i < bw.length; i++) {

				float bw_newValue = Float.parseFloat("".equals(bw[i]) ? "1"
						: bw[i]);

				borderWidth[i] = bw_newValue;

			}

		} else {

			borderWidth = new float[] { 1, 1, 1, 1 };

		}

		vs.setBorderWidth(borderWidth);

		vs.setDiagonalColor(va.optString("dC"));

		vs.setDiagonalStyle(va.optInt("dS"));

		vs.setDiagonalWidth(va.optDouble("dW"));

		vs.setDateType(va.optInt("dT"));

		// The image, chart and graph strings are set only when non-empty, so an absent key leaves
		// the ViewStyle field as it was.
		String icon = va.optString("cI");

		if (!"".equals(icon) && icon != null) {

			vs.setiUrl(va.optString("cI"));

		}

		String fImg = va.optString("fImg");

		if (!"".equals(fImg) && fImg != null) {

			vs.setfImg(va.optString("fImg"));

		}

		String bImg = va.optString("bImg");

		if (!"".equals(bImg) && bImg != null) {

			vs.setbImg(va.optString("bImg"));

		}

		String fcUrl = va.optString("fcURL");

		if (!"".equals(fcUrl) && fcUrl != null) {

			vs.setFcUrl(va.optString("fcURL"));

		}

		String graph = va.optString("graph");

		if (!"".equals(graph) && graph != null) {

			vs.setGraph(va.optString("graph"));

		}

		if (va.has("fcData")) {

			vs.setFcData(va.optString("fcData"));

		} else {

			vs.setFcData(null);

		}
		
		// An absent or empty sSty is stored as null.
		if (va.has("sSty")) {

			if(va.optString("sSty")!=null&&!"".equals(va.optString("sSty"))){
				vs.setSSty(va.optString("sSty"));
			}else{
				
				vs.setSSty(null);
				
			}

		} else {

			vs.setSSty(null);

		}

	}

	public ViewStyle getViewStyle() {
		return vs;
	}

}
