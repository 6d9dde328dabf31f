/*
 * Reads a JSON asset of glyph definitions once and caches both the raw text and the parsed object
 * in a process-wide singleton. It builds or updates stacks of CreateVector views from a named
 * array in that JSON. createVectorView adds one child per array entry, all centered so they
 * overlap as layers of one icon. changeVectorView later rewrites those same children, by index,
 * with the entries of another node.
 */
package com.valtavan.mobile.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.ixrotor.mobile.service.ReportProperty;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconFontUtil {

	private static IconFontUtil single= new IconFontUtil();
	public static IconFontUtil getInstance(){
		return single;
	}
	
	private String inconData = "";
	private JSONObject inconDataJsonObject = null;
	
	public JSONArray getFromAssets(Context context, String fileName, String node){ 
		  JSONArray Result = new JSONArray();
		  try { 
			  // The cache is checked only by emptiness. After the first load, a call with a
			  // different fileName still gets the first file's content. An empty asset is read
			  // again on every call.
			  if("".equals(inconData)){
				  InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName)); 
				  BufferedReader bufReader = new BufferedReader(inputReader); 
				  try {
					  String line="";
					  while((line = bufReader.readLine()) != null){
						  inconData +=line;
					  }
				  } finally {
					  bufReader.close();
				  }
			  }
			  if(inconDataJsonObject == null){
				  inconDataJsonObject = new JSONObject(inconData);
			  }
			  // getJSONArray throws when the node is absent. The catch then returns the empty
			  // array, so callers add or change no views.
			  Result = inconDataJsonObject.getJSONArray(node);
		  } catch(Exception e) { 
			  e.printStackTrace();
		  } 
		  return Result;
	 }

	public void createVectorView(Context context, RelativeLayout parent, int size, String node, String color){
		
		JSONArray nodeArr = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, node);
		// One LayoutParams object is shared by every glyph. CENTER_IN_PARENT stacks them on the
		// same spot.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		int len = nodeArr.length();
		for(int i=0;i<len;i++){
			CreateVector vector = new CreateVector(context);
			vector.setLayoutParams(lp);
			vector.setTextSize(size);
			vector.setVectorAttr(nodeArr.optJSONObject(i));
			// An empty color keeps each layer's own foreColor. Any other value paints all layers
			// with that one color.
			if(!"".equals(color)){
				vector.setTextColor(Color.parseColor(color));
			}
			parent.addView(vector);
		}
	}
	public void changeVectorView(Context context, RelativeLayout parent,String node,String color){
		JSONArray editArr = IconFontUtil.getInstance().getFromAssets(context, ReportProperty.iconfontJson, node);
		// Every child of parent must be a CreateVector. The node needs at least as many entries as
		// there are children, because optJSONObject returns null past the end of the array.
		for(int i=0;i<parent.getChildCount();i++){
			CreateVector editVector = (CreateVector) parent.getChildAt(i);
			editVector.setVectorAttr(editArr.optJSONObject(i));
			if(!"".equals(color))
				editVector.setTextColor(Color.parseColor(color));
		}
	}
}
