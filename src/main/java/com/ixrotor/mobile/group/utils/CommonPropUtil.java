/*
 * Fills in a report cell's missing properties from a shared property table that the cell picks by
 * its "rProp" value. getCellJsonObject first turns the table JSON into nested Hashtables of
 * strings with jsonObj2Hashtable. It then checks through useCommonProp that the cell names an
 * existing entry, and copies each listed key only when the cell lacks it. Each copied value is
 * turned back into the type the key expects by one of the get*FromObject helpers. A base set of
 * keys is copied for every report type, and a further set only for REPORT_INPUT or REPORT_NORMAL.
 * The cell is changed in place and the same object is returned; an exception stops the copying,
 * keeps what was already added, and is swallowed.
 */
package com.ixrotor.mobile.group.utils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPropUtil {
	/**
	 * reportType value that adds the input-report key set after the base keys.
	 */
	public static final String REPORT_INPUT = "report_input";
	
	/**
	 * reportType value that adds the normal-report key set after the base keys.
	 */
	public static final String REPORT_NORMAL = "report_normal";
	
	/**
	 * 验证是否可以使用公用属性
	 */
	private static boolean useCommonProp(JSONObject oldJsonObject, Hashtable<String, Hashtable<String, String>> rPropTable) {
		// The result is true only when neither argument is null, the cell has an "rProp" whose
		// value is not blank, and the table holds an entry under that exact value. The value is
		// looked up untrimmed, so "rProp":" s1 " passes the blank test but does not match a table
		// key "s1".
		boolean useRProp = true;
		if(oldJsonObject == null || rPropTable == null) {
			useRProp = false;
		} else {
			if(oldJsonObject.has("rProp")) {
				String keyProp = oldJsonObject.optString("rProp");
				if(keyProp == null || keyProp.trim().length() == 0) {
					useRProp = false;
				} else {
					if(rPropTable.get(keyProp) == null) {
						useRProp = false;
					}
				}
			} else {
				useRProp = false;
			}
		}
		return useRProp;
	}
	
	/**
	 * 把属性表中定义而原始cell中没有定义的属性增加到原始cell中
	 */
	public static JSONObject getCellJsonObject(JSONObject oldJsonObject, JSONObject rPropObj, String reportType) {
		try {
			// A null rPropObj gives an empty table, so useCommonProp returns false and the cell
			// comes back unchanged. A top-level value that is not an object makes the conversion
			// throw; the catch below swallows it, again leaving the cell unchanged.
			Hashtable<String, Hashtable<String, String>> rPropTable = CommonPropUtil.jsonObj2Hashtable(rPropObj);
			if(useCommonProp(oldJsonObject, rPropTable)) {
				String keyProp = oldJsonObject.optString("rProp");
				// useCommonProp has already checked that this entry exists, so curTable is not
				// null here.
				Hashtable<String, String> curTable = rPropTable.get(keyProp);
				// Every key follows the same rule: the cell's own value always wins, and the table
				// only supplies keys the cell lacks. The table stores text, so each value is
				// parsed back by type; for example a table "idt":"3" becomes int 3, and "idt":"x"
				// becomes 0.
				if(!oldJsonObject.has("idt") && curTable.containsKey("idt")) {
					oldJsonObject.put("idt", getIntFromObject(curTable, "idt"));
				}
				if(!oldJsonObject.has("hA") && curTable.containsKey("hA")) {
					oldJsonObject.put("hA", getIntFromObject(curTable, "hA"));
				}
				if(!oldJsonObject.has("bdC") && curTable.containsKey("bdC")) {
					oldJsonObject.put("bdC", getStringFromObject(curTable, "bdC"));
				}
				if(!oldJsonObject.has("i") && curTable.containsKey("i")) {
					oldJsonObject.put("i", getBooleanFromObject(curTable, "i"));
				}
				if(!oldJsonObject.has("t") && curTable.containsKey("t")) {
					oldJsonObject.put("t", getStringFromObject(curTable, "t"));
				}
				if(!oldJsonObject.has("cI") && curTable.containsKey("cI")) {
					oldJsonObject.put("cI", getStringFromObject(curTable, "cI"));
				}
				if(!oldJsonObject.has("fImg") && curTable.containsKey("fImg")) {
					oldJsonObject.put("fImg", getStringFromObject(curTable, "fImg"));
				}
				if(!oldJsonObject.has("bImg") && curTable.containsKey("bImg")) {
					oldJsonObject.put("bImg", getStringFromObject(curTable, "bImg"));
				}
				// A null or unrecognised reportType matches neither branch, so the cell receives
				// only the base keys above.
				if(REPORT_INPUT.equals(reportType)) {	
					if(!oldJsonObject.has("fs") && curTable.containsKey("fs")) {
						oldJsonObject.put("fs", getStringFromObject(curTable, "fs"));
					}
					if(!oldJsonObject.has("id") && curTable.containsKey("id")) {
						oldJsonObject.put("id", getStringFromObject(curTable, "id"));
					}
					if(!oldJsonObject.has("aT") && curTable.containsKey("aT")) {
						oldJsonObject.put("aT", getIntFromObject(curTable, "aT"));
					}
					if(!oldJsonObject.has("v") && curTable.containsKey("v")) {
						oldJsonObject.put("v", getStringFromObject(curTable, "v"));
					}
					if(!oldJsonObject.has("blkC") && curTable.containsKey("blkC")) {
						oldJsonObject.put("blkC", getBooleanFromObject(curTable, "blkC"));
					}	
					if(!oldJsonObject.has("u") && curTable.containsKey("u")) {
						oldJsonObject.put("u", getBooleanFromObject(curTable, "u"));
					}
					if(!oldJsonObject.has("l") && curTable.containsKey("l")) {
						oldJsonObject.put("l", getStringFromObject(curTable, "l"));
					}
					if(!oldJsonObject.has("bdS") && curTable.containsKey("bdS")) {
						oldJsonObject.put("bdS", getStringFromObject(curTable, "bdS"));
					}
					if(!oldJsonObject.has("ip") && curTable.containsKey("ip")) {
						// "ip" is reparsed from its JSON text. If that text is not a JSON object,
						// the helper returns null, and org.json's put with a null value removes
						// the key, so the cell still has no "ip".
						oldJsonObject.put("ip", getJSONObjectFromObject(curTable, "ip"));
					}
					if(!oldJsonObject.has("cT") && curTable.containsKey("cT")) {
						oldJsonObject.put("cT", getIntFromObject(curTable, "cT"));
					}
				} else if(REPORT_NORMAL.equals(reportType)) {
					// This is the normal-report key set. JSON keys are case-sensitive, so "fS"
					// here (an int) and "fs" in the input set (a string) are separate properties.
					if(!oldJsonObject.has("aj") && curTable.containsKey("aj")) {
						oldJsonObject.put("aj", getIntFromObject(curTable, "aj"));
					}
					if(!oldJsonObject.has("bgC") && curTable.containsKey("bgC")) {
						oldJsonObject.put("bgC", getStringFromObject(curTable, "bgC"));
					}
					if(!oldJsonObject.has("sp") && curTable.containsKey("sp")) {
						oldJsonObject.put("sp", getBooleanFromObject(curTable, "sp"));
					}
					if(!oldJsonObject.has("cP") && curTable.containsKey("cP")) {
						oldJsonObject.put("cP", getIntFromObject(curTable, "cP"));
					}
					if(!oldJsonObject.has("lH") && curTable.containsKey("lH")) {
						oldJsonObject.put("lH", getStringFromObject(curTable, "lH"));
					}
					if(!oldJsonObject.has("h") && curTable.containsKey("h")) {
						oldJsonObject.put("h", getStringFromObject(curTable, "h"));
					}
					if(!oldJsonObject.has("rP") && curTable.containsKey("rP")) {
						oldJsonObject.put("rP", getIntFromObject(curTable, "rP"));
					}
					if(!oldJsonObject.has("tH") && curTable.containsKey("tH")) {
						oldJsonObject.put("tH", getStringFromObject(curTable, "tH"));
					}
					if(!oldJsonObject.has("dS") && curTable.containsKey("dS")) {
						oldJsonObject.put("dS", getIntFromObject(curTable, "dS"));
					}
					if(!oldJsonObject.has("bdT") && curTable.containsKey("bdT")) {
						oldJsonObject.put("bdT", getStringFromObject(curTable, "bdT"));
					}
					if(!oldJsonObject.has("cH") && curTable.containsKey("cH")) {
						oldJsonObject.put("cH", getBooleanFromObject(curTable, "cH"));
					}
					if(!oldJsonObject.has("ul") && curTable.containsKey("ul")) {
						oldJsonObject.put("ul", getBooleanFromObject(curTable, "ul"));
					}
					if(!oldJsonObject.has("dT") && curTable.containsKey("dT")) {
						oldJsonObject.put("dT", getIntFromObject(curTable, "dT"));
					}
					if(!oldJsonObject.has("etd") && curTable.containsKey("etd")) {
						oldJsonObject.put("etd", getIntFromObject(curTable, "etd"));
					}
					if(!oldJsonObject.has("cBP") && curTable.containsKey("cBP")) {
						oldJsonObject.put("cBP", getBooleanFromObject(curTable, "cBP"));
					}
					if(!oldJsonObject.has("mf") && curTable.containsKey("mf")) {
						oldJsonObject.put("mf", getBooleanFromObject(curTable, "mf"));
					}
					if(!oldJsonObject.has("sWP") && curTable.containsKey("sWP")) {
						oldJsonObject.put("sWP", getBooleanFromObject(curTable, "sWP"));
					}
					if(!oldJsonObject.has("fS") && curTable.containsKey("fS")) {
						oldJsonObject.put("fS", getIntFromObject(curTable, "fS"));
					}
					if(!oldJsonObject.has("he") && curTable.containsKey("he")) {
						oldJsonObject.put("he", getStringFromObject(curTable, "he"));
					}
					if(!oldJsonObject.has("tW") && curTable.containsKey("tW")) {
						oldJsonObject.put("tW", getBooleanFromObject(curTable, "tW"));
					}
					if(!oldJsonObject.has("b") && curTable.containsKey("b")) {
						oldJsonObject.put("b", getBooleanFromObject(curTable, "b"));
					}
					if(!oldJsonObject.has("dW") && curTable.containsKey("dW")) {
						oldJsonObject.put("dW", getIntFromObject(curTable, "dW"));
					}
					if(!oldJsonObject.has("vn") && curTable.containsKey("vn")) {
						oldJsonObject.put("vn", getStringFromObject(curTable, "vn"));
					}
					if(!oldJsonObject.has("fN") && curTable.containsKey("fN")) {
						oldJsonObject.put("fN", getStringFromObject(curTable, "fN"));
					}
					if(!oldJsonObject.has("vA") && curTable.containsKey("vA")) {
						oldJsonObject.put("vA", getIntFromObject(curTable, "vA"));
					}
					if(!oldJsonObject.has("tg") && curTable.containsKey("tg")) {
						oldJsonObject.put("tg", getStringFromObject(curTable, "tg"));
					}
					if(!oldJsonObject.has("bC") && curTable.containsKey("bC")) {
						oldJsonObject.put("bC", getBooleanFromObject(curTable, "bC"));
					}
					if(!oldJsonObject.has("iT") && curTable.containsKey("iT")) {
						oldJsonObject.put("iT", getIntFromObject(curTable, "iT"));
					}
					if(!oldJsonObject.has("fC") && curTable.containsKey("fC")) {
						oldJsonObject.put("fC", getStringFromObject(curTable, "fC"));
					}
					if(!oldJsonObject.has("rH") && curTable.containsKey("rH")) {
						oldJsonObject.put("rH", getBooleanFromObject(curTable, "rH"));
					}
					if(!oldJsonObject.has("vb") && curTable.containsKey("vb")) {
						oldJsonObject.put("vb", getBooleanFromObject(curTable, "vb"));
					}
					if(!oldJsonObject.has("cS") && curTable.containsKey("cS")) {
						oldJsonObject.put("cS", getIntFromObject(curTable, "cS"));
					}
					if(!oldJsonObject.has("sSty") && curTable.containsKey("sSty")) {
						oldJsonObject.put("sSty", getStringFromObject(curTable, "sSty"));
					}
					if(!oldJsonObject.has("bdW") && curTable.containsKey("bdW")) {
						oldJsonObject.put("bdW", getStringFromObject(curTable, "bdW"));
					}
					if(!oldJsonObject.has("n") && curTable.containsKey("n")) {
						oldJsonObject.put("n", getStringFromObject(curTable, "n"));
					}
					if(!oldJsonObject.has("rS") && curTable.containsKey("rS")) {
						oldJsonObject.put("rS", getIntFromObject(curTable, "rS"));
					}
					if(!oldJsonObject.has("dC") && curTable.containsKey("dC")) {
						oldJsonObject.put("dC", getStringFromObject(curTable, "dC"));
					}
					if(!oldJsonObject.has("rBP") && curTable.containsKey("rBP")) {
						oldJsonObject.put("rBP", getBooleanFromObject(curTable, "rBP"));
					}
					if(!oldJsonObject.has("va") && curTable.containsKey("va")) {
						oldJsonObject.put("va", getStringFromObject(curTable, "va"));
					}
					if(!oldJsonObject.has("dp") && curTable.containsKey("dp")) {
						oldJsonObject.put("dp", getStringFromObject(curTable, "dp"));
					}
					if(!oldJsonObject.has("fcData") && curTable.containsKey("fcData")) {
						oldJsonObject.put("fcData", getStringFromObject(curTable, "fcData"));
					}
					if(!oldJsonObject.has("fcURL") && curTable.containsKey("fcURL")) {
						oldJsonObject.put("fcURL", getStringFromObject(curTable, "fcURL"));
					}
					if(!oldJsonObject.has("graph") && curTable.containsKey("graph")) {
						oldJsonObject.put("graph", getStringFromObject(curTable, "graph"));
					}
				}
			}
		} catch (Exception e) {
		}
		// This is the same instance that was passed in, so a null cell gives null back.
		return oldJsonObject;
	}

	/**
	 * Returns 0 when the key is missing or its text is not a plain integer. For example "12" gives
	 * 12, while "1.5" and " 7" both give 0, because parseInt neither trims nor accepts decimals.
	 */
	private static int getIntFromObject(Hashtable<String, String> curTable, String key) {
		int result = 0;
		Object obj = curTable.get(key);
		if(obj != null) {
			try {
				result = Integer.parseInt(obj.toString());
			} catch (Exception e) {
				
			}
		}
		return result;
	}
	
	/**
	 * A missing key defaults to true. A present value is true only for "true" in any letter case
	 * and false for anything else, so "1" or "yes" gives false.
	 */
	private static boolean getBooleanFromObject(Hashtable<String, String> curTable, String key) {
		boolean result = true;
		Object obj = curTable.get(key);
		if(obj != null) {
			try {
				result = Boolean.parseBoolean(obj.toString());
			} catch (Exception e) {
				
			}
		}
		return result;
	}
	
	/**
	 * A missing key gives the empty string rather than null.
	 */
	private static String getStringFromObject(Hashtable<String, String> curTable, String key) {
		String result = "";
		Object obj = curTable.get(key);
		if(obj != null) {
			result = obj.toString();
		}
		return result;
	}
	
	/**
	 * Returns null when the key is missing or its text does not parse as a JSON object.
	 */
	private static JSONObject getJSONObjectFromObject(Hashtable<String, String> curTable, String key) {
		JSONObject result = null;
		Object obj = curTable.get(key);
		if(obj != null) {
			try {
				result = new JSONObject(obj.toString());
			} catch (Exception e) {
				
			}
		}
		return result;
	}
	
	/**
	 * JSONObject to Hashtable<String, Hashtable<String, String>>
	 */
	private static Hashtable<String, Hashtable<String, String>> jsonObj2Hashtable(JSONObject obj) throws JSONException {
		// Each top-level key maps to a table of its nested object's properties, each kept as the
		// string from optString. For example {"s1":{"idt":2,"i":true}} becomes s1 → {idt:"2",
		// i:"true"}. Nested objects become their JSON text, which getJSONObjectFromObject later
		// parses back. getJSONObject throws if any top-level value is not an object, and that
		// aborts the whole conversion.
		Hashtable<String, Hashtable<String, String>> hashtable = new Hashtable<String, Hashtable<String, String>>();
		if(obj != null) {
			Iterator<String> it = obj.keys();
			String key;
			JSONObject tmp;
			Iterator<String> tmpIt;
			Hashtable<String, String> tmpHashtable;
			String propKey;
			while(it.hasNext()) {
				key = it.next();
				tmp = obj.getJSONObject(key);
				tmpIt = tmp.keys();
				tmpHashtable = new Hashtable<String, String>();
				while(tmpIt.hasNext()) {
					propKey = tmpIt.next();
					tmpHashtable.put(propKey, tmp.optString(propKey));
				}
				hashtable.put(key, tmpHashtable);
			}
		}
		return hashtable;
	}
	
}
