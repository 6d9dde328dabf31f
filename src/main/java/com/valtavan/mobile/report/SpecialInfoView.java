/*
 * A form widget that, for style type "currPos", shows a location icon and records the device's GPS
 * position as a small JSON string, which getValue returns. It first tries the last known GPS fix
 * and otherwise registers a listener for updates; either way, a Handler message redraws the icon
 * once a position is known. The listener is kept in fields so the view can re-register it when
 * attached to a window and remove it when detached.
 */
package com.valtavan.mobile.report;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.engine.SpecialLinearLayout;

import org.json.JSONObject;

/**
 * 特殊控件
 * 显示当前位置信息
 *
 */
public class SpecialInfoView extends SpecialLinearLayout {

	private static final String TAG = SpecialInfoView.class.getSimpleName(); 
	private Context mContext;
	private RelativeLayout local;
	/**
	 * Null until a fix arrives, then JSON text such as {"longi":"116.4","lati":"39.9"}, with both
	 * numbers stored as strings; each new fix overwrites it.
	 */
	private String localPoint;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;

	/**
	 * Uses the same inset as the icon view: numArr is x, y, width and height, and when both sizes
	 * exceed 4 each side loses 2 pixels.
	 */
	public SpecialInfoView(Context context, int[] numArr) {
		super(context);
		mContext = context;
		AbsoluteLayout.LayoutParams LP;
		if(numArr[2] > 4 && numArr[3] > 4){
			LP = new AbsoluteLayout.LayoutParams(numArr[2] - 4, numArr[3] - 4, numArr[0] + 2, numArr[1] + 2);
		}else{
			LP = new AbsoluteLayout.LayoutParams(numArr[2], numArr[3], numArr[0], numArr[1]);
		}
		setLayoutParams(LP);
		setGravity(Gravity.CENTER);
	}
	
	public void showInfo(JSONObject style){
		String specialInfoType = style.optString("type");
    	// Any other type adds nothing to the view.
    	if("currPos".equals(specialInfoType)){
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    		local = new RelativeLayout(mContext);
    		local.setLayoutParams(lp);
    		// Starts with a grey icon, which the handler replaces once a position is known.
    		IconFontUtil.getInstance().createVectorView(mContext, local, 22, "gezico_m_weizhi","#727272");
    		try {
    			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    			// 判断定位服务是否可用
    			if(lm == null){
    				Toast.makeText(mContext, "获取定位服务失败", Toast.LENGTH_SHORT).show();
    			}else{
    				// 判断GPS是否正常启动 
    				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
    					Toast.makeText(mContext, "未打开GPS", Toast.LENGTH_SHORT).show();
    				} else{
    					// A cached fix is used directly, so no listener is registered and the
    					// attach and detach hooks do nothing.
    					Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    					if(location != null){
    						localPoint = "{\"longi\":\"" + location.getLongitude()+ "\",\"lati\":\"" + location.getLatitude() + "\"}"; 
    						handler.sendEmptyMessage(0);
    					} else{
    						LocationListener lis = new LocationListener() {
								
								@Override
								public void onStatusChanged(String provider, int status, Bundle extras) {
									
								}
								
								@Override
								public void onProviderEnabled(String provider) {
									
								}
								
								@Override
								public void onProviderDisabled(String provider) {
									
								}
								
								@Override
								public void onLocationChanged(Location location) {
									localPoint = "{\"longi\":\"" + location.getLongitude() + "\",\"lati\":\"" + location.getLatitude() + "\"}"; 
									handler.sendEmptyMessage(0);
								}
							};
    						mLocationManager = lm;
    						mLocationListener = lis;
    						// Requests GPS updates with a 1000 ms minimum interval and a 1 metre
    						// minimum distance; each update rewrites localPoint and refreshes the
    						// icon.
    						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, lis);
    					}
    				}
    			}
			} catch (Exception e) {
				// Any exception during the location lookup is reported with a toast, and the icon
				// layout is still added to the view.
				e.printStackTrace();
				Toast.makeText(mContext, "定位时发生异常", Toast.LENGTH_SHORT).show();
			}
    		addView(local);
    	}
	}
	
	/**
	 * The Handler is created on the thread that builds the view, so the icon redraw runs on that
	 * thread whichever thread sends the message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Clears the grey icon and redraws it with an empty colour argument.
			local.removeAllViews();
    		IconFontUtil.getInstance().createVectorView(mContext, local, 22, "gezico_m_weizhi","");
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The fields are set only when showInfo had to wait for a fix, so a view that used a
		// cached fix skips re-registration.
		if (mLocationManager != null && mLocationListener != null) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops GPS updates when the view leaves the window; onAttachedToWindow restarts them if
		// the view is attached again.
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Returns null if no fix has arrived yet.
	 */
	public String getValue(){
		return this.localPoint;
	}
}
