/*
 * Renders a two-state switch inside an absolutely positioned cell. It is a horizontal strip whose
 * background bitmap and two weighted labels swap on each tap. setTwoCheck fills the stored on/off
 * values and display labels from a two-element JSON array and forces the on state. Tapping the
 * strip then alternates the states, and getVal reports the stored value for the current state. The
 * nowStatus flag is the state shared by the click handler, setTwoCheck and getVal.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;
import com.ixrotor.mobile.util.DipUtil;

import org.json.JSONArray;

public class SpecialTwoCheckView extends SpecialLinearLayout{

	private LinearLayout layout;
	
	private Bitmap bg_on;
	
	private Bitmap bg_off;
	
	private TextView oneView;
	
	private TextView twoView;
	
	private String onDisp;
	
	private String offDisp;
	
	private String onVal;
	
	private String offVal;
	
	private boolean nowStatus=false;
	
	private Context context;
	
	/**
	 * l holds x, y, width and height. When both sizes exceed 4, the switch is inset 2 px on every
	 * side, so {10,20,100,40} becomes a 96x36 box at 12,22.
	 */
	public SpecialTwoCheckView(Context c,int[] l){
		super(c);
		context=c;
		AbsoluteLayout.LayoutParams LP = null;
		if(l[2]>4&&l[3]>4){
			LP = new AbsoluteLayout.LayoutParams(l[2]-4,l[3]-4,l[0]+2,l[1]+2);
		}else{
			LP = new AbsoluteLayout.LayoutParams(l[2],l[3],l[0],l[1]);
		}
		this.setLayoutParams(LP);
		this.setGravity(Gravity.CENTER);
		init();
	}
	
	private void init(){
		bg_on=QueryStyleTool.getInstance().getAssetsBitmap(context, "otherImage/special_switch_one.png");
		bg_off=QueryStyleTool.getInstance().getAssetsBitmap(context, "otherImage/special_switch_two.png");
		
		layout = new LinearLayout(context);
		// The strip is sized from the on bitmap only, and the off bitmap is later drawn as a
		// background into the same box.
		LinearLayout.LayoutParams LP=new LinearLayout.LayoutParams(bg_on.getWidth(),bg_on.getHeight());
		layout.setLayoutParams(LP);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		layout.setBackgroundDrawable(new BitmapDrawable(bg_on));
		this.addView(layout);
		
		oneView = new TextView(context);
		// Zero width with weights 2 and 3 splits the strip 2:3, and the wider label carries the
		// text of the active state.
		oneView.setLayoutParams(new LinearLayout.LayoutParams(0,bg_on.getHeight(),2));
		oneView.setTextColor(0xffeeeeee);
		oneView.setGravity(Gravity.CENTER);
		oneView.setTextSize(DipUtil.px2dip(context, 24));
		
		twoView = new TextView(context);
		twoView.setLayoutParams(new LinearLayout.LayoutParams(0,bg_on.getHeight(),3));
		twoView.setTextColor(0xffeeeeee);
		twoView.setGravity(Gravity.CENTER);
		twoView.setTextSize(DipUtil.px2dip(context, 24));
		// onDisp is still null until setTwoCheck runs, and setTwoCheck rewrites this label.
		twoView.setText(onDisp);
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nowStatus is the state before the tap. On goes to off: the left view widens to
				// weight 3 and shows offDisp. Off goes back to on. The flag flips only after the
				// views are updated.
				if(nowStatus){
					layout.setBackgroundDrawable(new BitmapDrawable(bg_off));
					changeLp(oneView,3);
					changeLp(twoView,2);
					oneView.setText(offDisp);
					twoView.setText("");
				}else{
					layout.setBackgroundDrawable(new BitmapDrawable(bg_on));
					changeLp(oneView,2);
					changeLp(twoView,3);
					oneView.setText("");
					twoView.setText(onDisp);
				}
				nowStatus=!nowStatus;
			}
			
			private void changeLp(TextView view,int level){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)view.getLayoutParams();
				lp.weight=level;
				view.setLayoutParams(lp);
				view.invalidate();
			}
		});
		
		layout.addView(oneView);
		layout.addView(twoView);
	}

	public String getVal() {
		return nowStatus?onVal:offVal;
	}

	/**
	 * Entry 0 supplies the on state and entry 1 the off state, and each needs real and disp keys.
	 * A missing entry or key throws JSONException, and getBytes may throw for the GBK charset.
	 */
	public void setTwoCheck(JSONArray val) throws Exception{
		onVal=val.getJSONObject(0).getString("real");
		offVal=val.getJSONObject(1).getString("real");
		String oneDisp=val.getJSONObject(0).getString("disp");
		String twoDisp=val.getJSONObject(1).getString("disp");
		// keep only as many characters as fit into 4 GBK bytes
		char[] oneChar=oneDisp.toCharArray();
		int oneCount=0;
		String oneReStr="";
		// The byte count keeps growing past the limit, so nothing is appended after 4 bytes are
		// exceeded. GBK takes 1 byte for ASCII and 2 for a CJK character, so "ab开关" keeps "ab开"
		// (1+1+2=4) and drops the last character (total 6).
		for(int i=0;i<oneChar.length;i++){
			byte[] b=String.valueOf(oneChar[i]).getBytes("GBK");
			oneCount=oneCount+b.length;
			if(oneCount<=4){
				oneReStr=oneReStr+oneChar[i];
			}
		}
		onDisp=oneReStr;
		
		char[] twoChar=twoDisp.toCharArray();
		int twoCount=0;
		String twoReStr="";
		for(int i=0;i<twoChar.length;i++){
			byte[] b=String.valueOf(twoChar[i]).getBytes("GBK");
			twoCount=twoCount+b.length;
			if(twoCount<=4){
				twoReStr=twoReStr+twoChar[i];
			}
		}
		offDisp=twoReStr;
		
		// Resets the view to the on state whatever taps came before, so getVal returns onVal until
		// the next tap.
		layout.setBackgroundDrawable(new BitmapDrawable(bg_on));
		twoView.setText(onDisp);
		oneView.setText("");
		nowStatus=true;
	}
		
}
