/*
 * Shows an AMap map in one of two modes picked by the "entryform" intent extra: "input" lets the
 * user pick a place and hands its address text back through ActivityCallBridge, and "href" shows a
 * given address and plans a bus, driving or walking route to it. onCreate builds every view in
 * code, then either geocodes the "address" extra or falls back to the device location, and
 * asynchronous callbacks (geocode, reverse geocode, POI search, route search, location fixes)
 * update shared fields such as geoMarker, startPoint, endPoint, local and localSuccess. The route
 * panel is built only on the first "到这里去" tap. A route search then runs startSearchResult,
 * endSearchResult and searchRouteResult in that order, and a POI choice dialog can pause the chain
 * between steps.
 */
package com.valtavan.mobile.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.inputreport.engine.ActivityCallBridge;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.DipUtil;

import java.util.List;

/**
 * 查询样式下的地图页面
 */
public class QueryStyleMapActivity extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMapLocationListener,
		View.OnClickListener, AMap.OnMapLongClickListener, RouteSearch.OnRouteSearchListener,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener {

	private static final String TAG = QueryStyleMapActivity.class.getSimpleName();
	// 公共控件
	private MapView mapView;
	/**
	 * Root view passed to setContentView; the title bars and the route panel are added to it after
	 * line, so they are drawn over the map.
	 */
	private RelativeLayout layout;
	/**
	 * line stacks the map container above footView; route stays null until the first "到这里去" tap
	 * builds it.
	 */
	private LinearLayout line, footView, route;
	// 底部提示布局
	private TextView inputfoot, hrefLoca;
	/**
	 * Holds the "entryform" extra; every mode branch compares it case-insensitively with "input"
	 * or "href", and any other value takes neither branch.
	 */
	private String entry = "";
	// 查询标志
	private boolean isClickStart = false, isClickTarget = false;
	// 搜索输入框
	private EditText searchValue;
	// 获取交换坐标控件
	private ActivityCallBridge mBridge;
	// 当前定位地址
	private String cityName = "", localAddress;
	// 地址编码
	private GeocodeSearch geocoderSearch;
	// 路径规划
	private int routeType = 2, busMode = 0, drivingMode = 0, walkMode = 0;
	// 开始，结束搜索内容
	private EditText startTextView, endTextView;
	/**
	 * startPoint is rewritten by every location fix, a POI pick or a confirmed map marker;
	 * endPoint by a marker, a POI pick or geoMarker's position.
	 */
	private LatLonPoint startPoint, endPoint;
	/**
	 * Trimmed field texts read when a search starts; a POI pick replaces them with the chosen
	 * item's title.
	 */
	private String strStart, strEnd;
	// 路线搜索布局
	private RoundImageView routeSearchImagebtn;
	// 公交路线、驾车路线、步行路线
	private RelativeLayout busButton, drivingButton, walkButton;
	// 搜索路线
	private RouteSearch routeSearch;
	// 地图	
	private AMap aMap;
	// 地图上的定位
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Set only between activate and deactivate, so a non-null value means location updates are
	 * registered.
	 */
	private LocationManagerProxy aMapLocManager;
	/**
	 * Last long-pressed point; onRegeocodeSearched reads this field rather than the result, so it
	 * must be set before the query is sent.
	 */
	private LatLonPoint latLonPoint;
	// 设置地图小蓝点的覆盖
	private MyLocationStyle myLocationStyle;
	// 地址标记点和路线搜索开始和结束标记点
	private Marker startMk, endMk, geoMarker;
	// 返回地址是否成功，出错时采取跳到当前地址
	private int localSuccess = 0;
	/**
	 * Becomes true once the user has fixed a place (geocode pick, long press in input mode, POI
	 * pick); while true, location fixes stop overwriting the input footer. The locate button sets
	 * it back to false.
	 */
	private boolean local = false;	
	// 搜索起点和终点
	private PoiSearch.Query inputSearchQuery, startSearchQuery, endSearchQuery;
	/**
	 * One dialog instance is reused by showProgressDialog for the whole activity.
	 */
	private ProgressDialog progDialog = null;// 搜索时进度条

	/**
	 * Order matters here: the views and MapView must exist before mapView.onCreate, and that must
	 * run before init asks the MapView for its AMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which initGlobal calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		initGlobal();
		// Uses the MapView that initGlobal just built; init's getMap call depends on this having
		// run first.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		// Dismissed later by onGeocodeSearched or by the first onLocationChanged call.
		showProgressDialog();
		Intent intent = getIntent();
		String info = intent.getStringExtra("address");
		entry = intent.getStringExtra("entryform");
		Log.d(TAG, "地图定位 from:" + entry + " address:" + info);
		// Input mode gets the confirm toolbar, the search row and the footer text; mBridge is
		// obtained only on this path, and confirm (id 261) needs it.
		if ("input".equalsIgnoreCase(entry)) {
			initIuputTool();
			inputfoot.setText(info);
			mBridge = ActivityCallBridge.getInstance();
		} else if ("href".equalsIgnoreCase(entry)) {
			// Href mode gets the title with the address and the hidden "到这里去" footer.
			initHref();
		}
		// Long press is wired in both modes; onMapLongClick itself branches on entry.
		aMap.setOnMapLongClickListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// An empty address skips geocoding and centres on the device location instead;
		// localSuccess 3 makes the first fix move the camera there.
		if ("".equals(info)) {
			setLocation();
			localSuccess = 3;
		} else {
			// An empty city string leaves the geocode unscoped; the answer arrives in
			// onGeocodeSearched.
			GeocodeQuery query = new GeocodeQuery(info, "");
			geocoderSearch.getFromLocationNameAsyn(query);// 由地址获取经纬度
		}
	}

	/**
	 * Builds the href title bar over the map: a back icon, then the address label taking the rest
	 * of the row, then the footer via addGoHere.
	 */
	private void initHref() {
		final String circleButtonText = "#FFFFFF";
		
		LinearLayout lin = new LinearLayout(this);
		lin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 0xFFFFFF has zero alpha, so this full-size container is transparent and the map shows
		// below the 60 dp title.
		lin.setBackgroundColor(0xFFFFFF);
		lin.setOrientation(LinearLayout.VERTICAL);
		LinearLayout hrefTitle = new LinearLayout(this);
		hrefTitle.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DipUtil.dip2px(this, 60)));
		hrefTitle.setGravity(Gravity.CENTER_VERTICAL);
		hrefTitle.setBackgroundColor(0xFF0A589A);
		hrefTitle.setOrientation(LinearLayout.HORIZONTAL);
		lin.addView(hrefTitle);

		RelativeLayout backLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams backLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLP.leftMargin = DipUtil.dip2px(this, 8);
		backLP.rightMargin = DipUtil.dip2px(this, 8);
		backLayout.setLayoutParams(backLP);
		// Id 100 is matched in onClick and finishes the activity.
		backLayout.setId(100);
		backLayout.setOnClickListener(this);
		hrefTitle.addView(backLayout);
		IconFontUtil.getInstance().createVectorView(this, backLayout, 22, "gezico_m_fanhuinew", circleButtonText);

		hrefLoca = new TextView(this);
		// Weight 1 with MATCH_PARENT width lets the label fill whatever the back icon leaves.
		hrefLoca.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		hrefLoca.setGravity(Gravity.CENTER_VERTICAL);
		hrefLoca.setTextSize(18);
		hrefLoca.setSingleLine(true);
		hrefLoca.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		// Id 258 makes a tap show the whole address in a toast, because the label is single-line
		// and ellipsized at the end.
		hrefLoca.setId(258);
		hrefLoca.setOnClickListener(this);
		hrefLoca.setSingleLine();
		hrefLoca.setTextColor(0xFFFFFFFF);
		hrefTitle.addView(hrefLoca);
		layout.addView(lin);
		// In href mode footView comes from addGoHere, not from initIuputTool.
		addGoHere();
	}

	/**
	 * Builds the input-mode title (cancel id 260, confirm id 261), the search row (icon id 262
	 * plus searchValue) and the footer that shows the chosen address.
	 */
	private void initIuputTool() {
		final String circleButtonText = "#FFFFFF";
		LinearLayout inputTop = new LinearLayout(this);
		inputTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Zero alpha makes this overlay transparent so the map stays visible under the title and
		// search row.
		inputTop.setBackgroundColor(0xFFFFFF);
		inputTop.setOrientation(LinearLayout.VERTICAL);
		layout.addView(inputTop);
		
		LinearLayout title = new LinearLayout(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DipUtil.dip2px(this, 60)));
		title.setBackgroundColor(0xFF0A589A);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setOrientation(LinearLayout.HORIZONTAL);
		inputTop.addView(title);

		RelativeLayout cancelLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelLp.leftMargin = DipUtil.dip2px(this, 8);
		cancelLp.rightMargin = DipUtil.dip2px(this, 8);
		cancelLayout.setLayoutParams(cancelLp);
		// Id 260 shares the finish branch with 100 in onClick.
		cancelLayout.setId(260);
		cancelLayout.setOnClickListener(this);
		title.addView(cancelLayout);
		IconFontUtil.getInstance().createVectorView(this, cancelLayout, 22, "gezico_m_fanhuinew", circleButtonText);

		TextView inputText = new TextView(this);
		inputText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		inputText.setBackgroundColor(0xFFFFFF);
		inputText.setText("选择位置");
		inputText.setGravity(Gravity.CENTER_VERTICAL);
		inputText.setTextSize(18);
		inputText.setTextColor(0xFFFFFFFF);
		title.addView(inputText);
		
		RelativeLayout sureLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams sureLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sureLp.leftMargin = DipUtil.dip2px(this, 8);
		sureLp.rightMargin = DipUtil.dip2px(this, 8);
		sureLayout.setLayoutParams(sureLp);
		// Id 261 sends inputfoot's text to mBridge and closes the activity.
		sureLayout.setId(261);
		sureLayout.setOnClickListener(this);
		title.addView(sureLayout);
		IconFontUtil.getInstance().createVectorView(this, sureLayout, 22, "gezico_m_tijiao", circleButtonText);
		
		LinearLayout otherLin = new LinearLayout(this);
		// Height 0 with weight 11 lets this block take the height left under the title bar.
		otherLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 11));
		otherLin.setOrientation(LinearLayout.VERTICAL);
		inputTop.addView(otherLin);
		
		LinearLayout searLine = new LinearLayout(this);
		LinearLayout.LayoutParams searLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		searLP.setMargins(15, 15, 15, 15);
		searLine.setLayoutParams(searLP);
		searLine.setOrientation(LinearLayout.HORIZONTAL);
		searLine.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(
				this, "otherImage/gez_map_search_frame.9.png"));
		searLine.setGravity(Gravity.CENTER_VERTICAL);
		searLine.setBackgroundColor(0xFFFEFDF9);
		otherLin.addView(searLine);

		RelativeLayout searcheView = new RelativeLayout(this);
		searcheView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Id 262 starts a POI search for searchValue's text within cityName.
		searcheView.setId(262);
		searcheView.setOnClickListener(this);
		searLine.addView(searcheView);
		IconFontUtil.getInstance().createVectorView(this, searcheView, 24, "gezico_m_sousuo", "");

		searchValue = new EditText(this);
		searchValue.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		searchValue.setBackgroundDrawable(null);
		searLine.addView(searchValue);

		// Added to line under the map with weight 6 and kept hidden until a geocode outcome or
		// location fix makes it visible.
		footView = new LinearLayout(this);
		footView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 6));
		footView.setBackgroundColor(0xFFEEEEEE);
		footView.setVisibility(View.GONE);
		footView.setOrientation(LinearLayout.VERTICAL);
		line.addView(footView);
		
		TextView line1 = new TextView(this);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line1.setBackgroundColor(0xFFA7A7A5);
		footView.addView(line1);
		
		TextView line2 = new TextView(this);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line2.setBackgroundColor(0xFFF7F6F7);
		footView.addView(line2);

		// The text of this view is exactly what id 261 returns through the bridge.
		inputfoot = new TextView(this);
		inputfoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inputfoot.setTextSize(20);
		footView.addView(inputfoot);
	}

	/**
	 * Creates the root layout, the map container and the floating locate button, then sets the
	 * root as content; mapView must exist before onCreate forwards to it.
	 */
	private void initGlobal() {
		layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		line = new LinearLayout(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		line.setOrientation(LinearLayout.VERTICAL);
		layout.addView(line);

		RelativeLayout mapviewParent = new RelativeLayout(this);
		// Weight 1 here against footView's weight 6 sets how line divides its height between map
		// and footer.
		mapviewParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		line.addView(mapviewParent);
		
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mapView = new MapView(this);
		mapView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		mapviewParent.addView(mapView);
		
		RelativeLayout img = new RelativeLayout(this);
		RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the locate button to the container's bottom edge, 50 px up.
		imgLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgLP.bottomMargin = 50;
		img.setLayoutParams(imgLP);
		IconFontUtil.getInstance().createVectorView(this, img, 25, "gez_m_location", "#4A7DB1");
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing local lets the next fix rewrite the input footer with the current
				// address.
				local = false;
				setLocation();
			}
		});
		mapviewParent.addView(img);
		
		setContentView(layout);
	}

	private void init() {
		// The guard keeps a second call from creating another AMap reference and marker.
		if (aMap == null) {
			aMap = mapView.getMap();
			// geoMarker starts with no position; geocode, reverse geocode and POI results place
			// it. endSearchResult tests getPosition() for null.
			geoMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		}
		// Bus, drive and walk results all come back to the matching on*RouteSearched method of
		// this activity.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override forwards to MapView so the map follows the activity's state.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// rCode 0 is the success case; a non-empty address list opens a choice dialog.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				final List<GeocodeAddress> addressList = result
						.getGeocodeAddressList();
				// The third argument selects the dialog constructor for GeocodeAddress lists,
				// whose click callback is OnLocalListItemClick.
				final RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
						QueryStyleMapActivity.this, addressList, 1);
				dialog.setTitle("您需要定位的地址:");
				dialog.setOnListClickListener(new RouteSearchPoiDialog.OnLocalListItemClick() {
					public void onListItemClick(RouteSearchPoiDialog dialog,
							GeocodeAddress address) {
						// Picking an address zooms to level 15 on it and moves geoMarker there, so
						// a later "到这里去" search can reuse that position.
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(address.getLatLonPoint()
										.getLatitude(), address
										.getLatLonPoint().getLongitude()), 15));
						geoMarker.setPosition(new LatLng(address
								.getLatLonPoint().getLatitude(), address
								.getLatLonPoint().getLongitude()));
						// cityName set here scopes later POI and bus route queries.
						cityName = address.getCity();
						if ("input".equalsIgnoreCase(entry)) {
							inputfoot.setText(address.getFormatAddress());
						} else if ("href".equalsIgnoreCase(entry)) {
							hrefLoca.setText(address.getFormatAddress());
							localAddress = address.getFormatAddress();
						}
						// localSuccess 1 makes the next location fix zoom to fit both geoMarker
						// and the device (see autoScale).
						localSuccess = 1;
						local = true;
						// Shows the footer in either mode; the footer is the address bar in input
						// mode and the "到这里去" button in href mode.
						footView.setVisibility(View.VISIBLE);
					}
				});
				dissmissProgressDialog();
			} else {
				// Success code but no addresses: input mode keeps the map where it is and asks for
				// a better address, while href mode centres on the device instead.
				if ("input".equalsIgnoreCase(entry)) {
					dissmissProgressDialog();
					footView.setVisibility(View.VISIBLE);
					localSuccess = 2;
					Toast.makeText(QueryStyleMapActivity.this, "该地址无法定位成功，请输入正确地址进行重新搜索！",
							Toast.LENGTH_LONG).show();
				} else if ("href".equalsIgnoreCase(entry)) {
					setLocation();
					localSuccess = 3;
				}
			}

		} else if (rCode == 27) {
			// rCode 27 and 32 each get their own fixed message; any other code is shown with its
			// number. The block after this chain then runs the mode fallback.
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
		// For any failure code this repeats the no-result fallback: input shows the footer with
		// localSuccess 2, and href turns on location with localSuccess 3.
		if (rCode != 0) {
			dissmissProgressDialog();
			if ("input".equalsIgnoreCase(entry)) {
				footView.setVisibility(View.VISIBLE);
				localSuccess = 2;
			} else if ("href".equalsIgnoreCase(entry)) {
				setLocation();
				localSuccess = 3;
			}
		}
	}

	// 设置自定义定位蓝点
	private void setLocation() {
		// Every call builds a new style and re-enables the layer; setLocationSource(this) leads
		// the map to call activate, which starts updates.
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromAsset("mapImage/gez_location_marker.png"));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	// 添加底部"到这里去"按钮
	private void addGoHere() {
		// Href-mode footer: two 1 px divider lines and a button with id 101 that opens the route
		// panel; hidden until an address is resolved.
		footView = new LinearLayout(this);
		footView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 6));
		footView.setBackgroundColor(0xFFEEEEEE);
		footView.setGravity(Gravity.CENTER);
		footView.setOrientation(LinearLayout.VERTICAL);
		footView.setVisibility(View.GONE);
		line.addView(footView);		
		TextView line1 = new TextView(this);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line1.setBackgroundColor(0xFFA7A7A5);
		footView.addView(line1);		
		TextView line2 = new TextView(this);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line2.setBackgroundColor(0xFFF7F6F7);
		footView.addView(line2);
		
		TextView hrefFoot = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(10, 20, 10, 20);
		hrefFoot.setLayoutParams(lp);
		hrefFoot.setBackgroundColor(0xFF4C84C1);
		// This 9-patch drawable replaces the colour set on the line before as the button
		// background.
		hrefFoot.setBackgroundDrawable(QueryStyleTool.getInstance().draw9patch(QueryStyleMapActivity.this,
						"otherImage/gez_callbuttonbg_blue.9.png"));
		hrefFoot.setText("到这里去");
		hrefFoot.setGravity(Gravity.CENTER);
		hrefFoot.setTextSize(20);
		hrefFoot.setId(101);
		hrefFoot.setOnClickListener(this);
		footView.addView(hrefFoot);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A long press sends the query, and the result centres on the pressed point at zoom 15
		// with geoMarker moved there.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				// Position comes from the latLonPoint field, so the camera follows the most recent
				// long press.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(latLonPoint.getLatitude(), latLonPoint
								.getLongitude()), 15));
				geoMarker
						.setPosition(new LatLng(latLonPoint.getLatitude(),
								latLonPoint.getLongitude()));
				// Input mode only refreshes the footer text; href mode also stores localAddress,
				// which onClick copies into the route destination.
				if ("input".equalsIgnoreCase(entry))
					inputfoot.setText(addressName);
				if ("href".equalsIgnoreCase(entry)) {
					localAddress = addressName;
					geoMarker.setPosition(new LatLng(latLonPoint.getLatitude(),
							latLonPoint.getLongitude()));
					// Reveals the "到这里去" button once href mode has an address.
					footView.setVisibility(View.VISIBLE);
					hrefLoca.setText(addressName);
				}
				// The resolved address is toasted in both modes.
				Toast.makeText(QueryStyleMapActivity.this, addressName,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(QueryStyleMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this once its location layer is enabled; mListener is what
		// onLocationChanged feeds fixes into to move the dot.
		mListener = listener;
		// The null check keeps a repeated activate from registering a second update listener.
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(this);
			// Asks the "lbs" provider for updates with a 2000 and 10 threshold pair, delivered to
			// onLocationChanged(AMapLocation).
			aMapLocManager.requestLocationUpdates("lbs",
					2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clears the listener, stops updates and drops the manager, so the next activate starts
		// fresh.
		mListener = null;
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * These four plain Location callbacks are left empty; only the AMapLocation overload below
	 * acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {		
		// Fixes arrive repeatedly; each one moves the dot, refreshes the labels and records
		// startPoint.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);
			String desc = "";
			Bundle locBundle = location.getExtras();
			// desc stays "" when the fix carries no extras; it becomes the footer text in input
			// mode.
			if (locBundle != null)
				desc = locBundle.getString("desc");
			if ("input".equalsIgnoreCase(entry)) {
				// Skipped once the user has fixed a place, so a user choice is not overwritten by
				// the next fix.
				if (!local) {
					inputfoot.setText(desc);
					footView.setVisibility(View.VISIBLE);
				}
			} else if ("href".equalsIgnoreCase(entry)) {
				// Href mode labels the title with the literal "我的位置" on every fix.
				hrefLoca.setText("我的位置");
			}
			// Keeps cityName in step with the device for later POI and bus queries.
			cityName = location.getCity();
			// localSuccess says how the first fix should move the camera: 1 fits geoMarker and the
			// device together, 2 or 3 centres on the device at zoom 15, and 0 leaves the camera
			// alone. Each branch resets it to 0, so this happens once per geocode outcome.
			if (localSuccess == 1) {
				LatLng myLatng = new LatLng(location.getLatitude(),
						location.getLongitude());
				autoScale(myLatng);
				localSuccess = 0;
			} else if (localSuccess == 2 || localSuccess == 3) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(),
								location.getLongitude()), 15));
				localSuccess = 0;
			}
			// Updated on every fix, so a start of "我的位置" uses the latest known position.
			startPoint = new LatLonPoint(location.getLatitude(),
					location.getLongitude());
		}
		// Runs even when the fix is null, so the startup dialog always closes on the first
		// callback.
		dissmissProgressDialog();
	}

	/**
	 * 设置地图的缩放
	 * 
	 * @param myLatng
	 */
	private void autoScale(LatLng myLatng) {
		// Builds bounds that contain geoMarker and the device, e.g. marker (30.0, 120.0) and
		// device (30.1, 120.2) give south-west (30.0, 120.0) and north-east (30.1, 120.2), and
		// animates to fit them in the MapView's size with zero padding.
		LatLngBounds.Builder builder = LatLngBounds.builder();
		LatLng Target = geoMarker.getPosition();
		builder.include(Target);
		builder.include(myLatng);
		LatLngBounds bounds = builder.build();
		// MapView width and height are read at call time, so the view must already be laid out for
		// the fit to use its real size.
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width,
				height, 0);
		aMap.animateCamera(cu);
	}

	/**
	 * 通过id设置监听
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the numeric ids given to views built in code; 251–254 and 257 exist only
		// after the route panel is built.
		switch (v.getId()) {
		case 100:
		case 260:
			finish();
			break;
		case 101:
			// Id 101: hides the footer and builds the route panel on first use, reloading the
			// saved travel mode once; later taps just show it again.
			footView.setVisibility(View.GONE);
			if (route == null) {
				initRouteView();
				layout.addView(route);
				initGoWay();
			} else {
				route.setVisibility(View.VISIBLE);
			}
			// Puts localAddress in the destination; endSearchResult later matches this text
			// against hrefLoca to reuse geoMarker's position.
			endTextView.setText(localAddress);
			break;
		// 251–253 only select the mode and highlight its icon; 254 runs the search.
		case 251:
			busRoute();
			break;
		case 252:			
			drivingRoute();	
			break;
		case 253:
			walkRoute();
			break;
		case 254:
			searchRoute();
			break;
		case 257:
			backMap();
			break;
		case 258:
			Toast.makeText(this, hrefLoca.getText().toString(), Toast.LENGTH_SHORT).show();
			break;
		case 261:
			Log.d(TAG, "地址：" + inputfoot.getText().toString());
			// Passes the footer text to the bridge before finishing, so the caller receives
			// whatever the footer shows.
			mBridge.invokeMethod(inputfoot.getText().toString());
			finish();
			break;
		case 262:
			// An empty or blank entry stops with a toast; otherwise the first 20 results in
			// cityName are requested.
			String name = searchValue.getText().toString().trim();
			if("".equals(name)){
				Toast.makeText(QueryStyleMapActivity.this, "对不起，请输入地址！", Toast.LENGTH_LONG).show();
				return;
			}
			// Storing the query in inputSearchQuery is what lets onPoiSearched tell this result
			// apart from start and end searches.
			inputSearchQuery = new PoiSearch.Query(name, "", cityName);
			inputSearchQuery.setPageNum(0);
			inputSearchQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, inputSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			break;
		}
	}
	
	/**
	 * 设置路径的选择
	 */
	private void initGoWay() {
		// Loads the last used mode from "way_travel", defaulting to 2 (driving), and highlights
		// that button; a stored value outside 1–3 highlights none, and searchRouteResult sends no
		// query for it.
		SharedPreferences setting = getSharedPreferences(ReportProperty.SETTING_INFOS, 0);
		routeType = setting.getInt("way_travel", 2);
		switch (routeType) {
		case 1:
			ChangeVectorBackColor(busButton, "#4A7DB1");
			break;
		case 2:			
			ChangeVectorBackColor(drivingButton,"#4A7DB1");
			break;
		case 3:
			ChangeVectorBackColor(walkButton, "#4A7DB1");
			break;
		}		
	}
	/**
	 * 修改矢量图标颜色
	 * @param view
	 * @param color
	 */
	private void ChangeVectorBackColor(RelativeLayout view,String color){
		// Recolours each child of the button, casting every one to TextView, so createVectorView
		// must put only TextViews in it; parseColor throws on a malformed string.
		for(int i = 0 ;i<view.getChildCount();i++){
			TextView vectorView = (TextView)view.getChildAt(i);
			vectorView.setTextColor(Color.parseColor(color));
		}
	} 

	/**
	 * 选择驾车方式
	 */
	private void drivingRoute() {
		// routeType 2 selects the drive query; drivingMode becomes that query's mode argument.
		routeType = 2;
		drivingMode = 1;
		ChangeVectorBackColor(drivingButton,"#4A7DB1");
		ChangeVectorBackColor(busButton,"#727272");
		ChangeVectorBackColor(walkButton,"#727272");
	}

	/**
	 * 选择步行方式
	 */
	private void walkRoute() {
		// routeType 3 selects the walk query, with walkMode as its mode argument.
		routeType = 3;
		walkMode = 1;
		ChangeVectorBackColor(walkButton,"#4A7DB1");
		ChangeVectorBackColor(busButton,"#727272");
		ChangeVectorBackColor(drivingButton,"#727272");

	}

	/**
	 * 选择公交方式
	 */
	private void busRoute() {
		// routeType 1 selects the bus query, with busMode as its mode argument.
		routeType = 1;
		busMode = 0;
		ChangeVectorBackColor(busButton,"#4A7DB1");
		ChangeVectorBackColor(walkButton,"#727272");
		ChangeVectorBackColor(drivingButton,"#727272");
	}

	/**
	 * 返回到初始页面
	 */
	private void backMap() {
		// Hides the route panel and brings the footer back; onKeyDown also calls this for Back
		// while the panel is visible.
		route.setVisibility(View.GONE);
		footView.setVisibility(View.VISIBLE);
	}

	/**
	 * 路线信息查询
	 */
	private void searchRoute() {
		// Both fields must be non-empty after trimming; each empty one stops the search with its
		// own toast.
		strStart = startTextView.getText().toString().trim();
		strEnd = endTextView.getText().toString().trim();
		if (strStart == null || strStart.length() == 0) {
			Toast.makeText(QueryStyleMapActivity.this, "请选择起点",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (strEnd == null || strEnd.length() == 0) {
			Toast.makeText(QueryStyleMapActivity.this, "请选择终点",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Identical start and end text only shows a toast and sends no search.
		if (strStart.equals(strEnd)) {
			Toast.makeText(QueryStyleMapActivity.this, "起点与终点距离很近，您可以步行前往",
					Toast.LENGTH_LONG).show();
		} else {
			// Saves the selected routeType under "way_travel" only when a search actually starts.
			SharedPreferences settings = getSharedPreferences("SETTING_Infos",
					0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("way_travel", routeType);
			editor.commit();
			startSearchResult();
		}
	}

	// 获取开始坐标点并检测是否需要开启点击的起点选择和目的地查询
	public void startSearchResult() {
		// Clears map-pick mode for the start so later map taps add no start markers.
		isClickStart = false;
		// "我的位置" uses the last fix's startPoint, or asks the system for a last known position when
		// there has been no fix yet.
		if (strStart.equals("我的位置")) {
			if (startPoint == null) {
				startPoint = getLocationPoint();
			}
			endSearchResult();
		} else if (startPoint == null || !strStart.equals("地图上的起点")) {
			startSearchQuery = new PoiSearch.Query(strStart, "", cityName);
			startSearchQuery.setPageNum(0);
			startSearchQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, startSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		} else {
			// The field still reads "地图上的起点" and a point exists, so the marker position chosen on
			// the map is used.
			endSearchResult();
		}
	}

	/**
	 * 获取本地当前点位置
	 * 
	 * @return
	 */
	private LatLonPoint getLocationPoint() {
		// Falls back to (0, 0) when no last known network location exists, so a start of "我的位置"
		// without fixes becomes that point.
		double latitude = 0, longitude = 0;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With the network provider on, this is just its cached last location.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			// With it off, a do-nothing listener is registered on the network and GPS providers,
			// the cached network location is read at once and the listener is removed.
			LocationListener locationListener = new LocationListener() {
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
				}
			};
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,locationListener);
			Location location = locationManager .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.removeUpdates(locationListener);
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
			}
		}
		LatLonPoint Point = new LatLonPoint(latitude, longitude);
		return Point;
	}

	public void endSearchResult() {
		// Clears map-pick mode for the destination, mirroring startSearchResult.
		isClickTarget = false;
		// A destination still showing the title-bar address resolves to geoMarker's position
		// without any search. This text was copied from localAddress when the route panel opened.
		// A drawn route clears the map, geoMarker included, and later searches look it up again.
		if (geoMarker.getPosition() != null
				&& endTextView.getText().toString().equals(hrefLoca.getText().toString())) {
			endPoint = new LatLonPoint(geoMarker.getPosition().latitude,
					geoMarker.getPosition().longitude);
			searchRouteResult(startPoint, endPoint);
		} else if (endPoint == null || !strEnd.equals("地图上的终点")) {
			endSearchQuery = new PoiSearch.Query(strEnd, "", cityName);
			endSearchQuery.setPageNum(0);
			endSearchQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, endSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		} else {
			// The destination was confirmed from a map marker, so its stored point is used.
			searchRouteResult(startPoint, endPoint);
		}
	}

	/**
	 * 搜索路径
	 * 
	 * @param startPoint
	 * @param endPoint
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Sends one asynchronous query for the current routeType; bus queries also need cityName
		// and therefore depend on a fix or geocode having set it.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// The final 0 is passed unchanged as the bus query's last argument.
		if (routeType == 1) {
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, busMode, cityName, 0);
			routeSearch.calculateBusRouteAsyn(query);
		} else if (routeType == 2) {
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, drivingMode, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		} else if (routeType == 3) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	// 初始化带输入框的查询页面
	private void initRouteView() {
		// Builds the panel over the map: a start row (back id 257, start field, search id 254), an
		// end row and a row of three mode buttons (251–253).
		route = new LinearLayout(this);		
		route.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		route.setOrientation(LinearLayout.VERTICAL);
		LinearLayout routeTool = new LinearLayout(this);
		routeTool.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		routeTool.setOrientation(LinearLayout.VERTICAL);
		routeTool.setBackgroundColor(0xFFDDDDDD);
		route.addView(routeTool);
		
		TextView line = new TextView(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2));
		line.setBackgroundColor(0xFF666666);
		route.addView(line);

		LinearLayout startLayout = new LinearLayout(this);
		startLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		startLayout.setOrientation(LinearLayout.HORIZONTAL);
		startLayout.setGravity(Gravity.CENTER_VERTICAL);
		routeTool.addView(startLayout);

		RelativeLayout backMap = new RelativeLayout(QueryStyleMapActivity.this);
		LinearLayout.LayoutParams backlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backlp.setMargins(0, 10, 0, 0);
		backMap.setLayoutParams(backlp);
		backMap.setId(257);
		backMap.setOnClickListener(this);
		startLayout.addView(backMap);
		IconFontUtil.getInstance().createVectorView(this, backMap, 24, "gezico_m_fanhui", "#4A7DB1");
		
		startTextView = new EditText(this);
		LinearLayout.LayoutParams startLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		startLP.setMargins(5, 10, 5, 0);
		startTextView.setLayoutParams(startLP);
		startTextView.setEnabled(true);
		startTextView.setBackgroundColor(0xFFFAFAFA);
		// Starting with "我的位置" makes the default search begin at the current location.
		startTextView.setText("我的位置");
		startTextView.setHint("起点:");
		startTextView.setSingleLine(true);
		startTextView.setTextColor(0xFFBABABA);
		startTextView.setTextSize(20);
		startTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Focusing a field arms map-pick mode for it and registers the map tap
						// listeners, so only then do map taps drop selectable markers.
						if (hasFocus) {
							isClickStart = true;
							isClickTarget = false;
							registerListener();
						} else {
							isClickStart = false;
						}
					}
				});
		startLayout.addView(startTextView);

		// Id 254 runs searchRoute.
		routeSearchImagebtn = new RoundImageView(QueryStyleMapActivity.this);
		LinearLayout.LayoutParams searchlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		routeSearchImagebtn.setLayoutParams(searchlp);
		routeSearchImagebtn.setText("搜索");
		routeSearchImagebtn.setTextColor(0xFFFFFFFF);
		routeSearchImagebtn.setBackgroundColor(0xFF4A7DB1);
		routeSearchImagebtn.setTextSize(18);
		routeSearchImagebtn.setPadding(5, 0, 5, 0);
		routeSearchImagebtn.setId(254);
		routeSearchImagebtn.setOnClickListener(this);
		startLayout.addView(routeSearchImagebtn);

		LinearLayout endLayout = new LinearLayout(QueryStyleMapActivity.this);
		endLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		endLayout.setOrientation(LinearLayout.HORIZONTAL);
		endLayout.setGravity(Gravity.CENTER_VERTICAL);
		routeTool.addView(endLayout);

		RelativeLayout goneBackMap = new RelativeLayout(QueryStyleMapActivity.this);
		goneBackMap.setLayoutParams(backlp);
		goneBackMap.setVisibility(View.INVISIBLE);
		endLayout.addView(goneBackMap);
		IconFontUtil.getInstance().createVectorView(this, goneBackMap, 24, "gezico_m_fanhui", "#4A7DB1");

		endTextView = new EditText(QueryStyleMapActivity.this);
		LinearLayout.LayoutParams endLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		endLP.setMargins(5, 15, 5, 0);
		endLP.gravity = Gravity.CENTER;
		endTextView.setLayoutParams(endLP);
		endTextView.setBackgroundColor(0xFFFAFAFA);
		endTextView.setHint("终点:");
		endTextView.setSingleLine(true);
		endTextView.setTextColor(0xFFBABABA);
		endTextView.setTextSize(20);
		// Same as the start field but arms destination picking instead.
		endTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isClickStart = false;
					isClickTarget = true;
					registerListener();
				} else {
					isClickTarget = false;
				}
			}
		});
		endLayout.addView(endTextView);

		RoundImageView goneRouteSearchImagebtn = new RoundImageView(
				QueryStyleMapActivity.this);
		goneRouteSearchImagebtn.setLayoutParams(searchlp);
		goneRouteSearchImagebtn.setText("搜索");
		goneRouteSearchImagebtn.setTextSize(18);
		goneRouteSearchImagebtn.setPadding(5, 0, 5, 0);
		goneRouteSearchImagebtn.setVisibility(View.INVISIBLE);
		endLayout.addView(goneRouteSearchImagebtn);

		final LinearLayout routeLin = new LinearLayout(QueryStyleMapActivity.this);
		routeLin.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		routeLin.setOrientation(LinearLayout.HORIZONTAL);
		routeLin.setGravity(Gravity.CENTER);
		routeLin.setPadding(15, 0, 15, 0);
		routeTool.addView(routeLin);

		// The three mode buttons share the row equally with weight 1 each.
		busButton = new RelativeLayout(this);
		busButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		busButton.setBackgroundColor(0xFFFFFF);
		busButton.setGravity(Gravity.CENTER);
		busButton.setPadding(0, 10, 0, 10);
		busButton.setId(251);
		busButton.setOnClickListener(QueryStyleMapActivity.this);
		routeLin.addView(busButton);
		IconFontUtil.getInstance().createVectorView(this, busButton, 24, "gezico_m_bashi", "#727272");
		
		drivingButton = new RelativeLayout(QueryStyleMapActivity.this);
		drivingButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		drivingButton.setBackgroundColor( 0xFFFFFF );
		drivingButton.setGravity(Gravity.CENTER);
		drivingButton.setPadding( 0, 10, 0, 10);
		drivingButton.setId(252);
		drivingButton.setOnClickListener(QueryStyleMapActivity.this);
		routeLin.addView(drivingButton);
		IconFontUtil.getInstance().createVectorView(this, drivingButton, 24, "gezico_m_chuzuche", "#727272");
		
		walkButton = new RelativeLayout(QueryStyleMapActivity.this);
		walkButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		walkButton.setBackgroundColor(0xFFFFFF);
		walkButton.setGravity(Gravity.CENTER);
		walkButton.setPadding(0, 10, 0, 10);
		walkButton.setId(253);
		walkButton.setOnClickListener(QueryStyleMapActivity.this);
		routeLin.addView(walkButton);
		IconFontUtil.getInstance().createVectorView(this, walkButton, 24, "gezico_m_xingzou", "#727272");

		// This runs after every layout pass. It gives the end field and the transport row the
		// start field's measured width so the two rows line up, and stops once they have it (a
		// new layout request every pass would lay the window out again without end). The
		// invisible icon and button on the end row take the same space as the visible ones on
		// the start row for the same reason.
		ViewTreeObserver vto = startTextView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) endTextView
						.getLayoutParams();
				if (lp.width == startTextView.getWidth()) return;
				lp.width = startTextView.getWidth();
				endTextView.setLayoutParams(lp);
				endTextView.invalidate();
				routeLin.setLayoutParams(lp);
				routeLin.invalidate();
			}
		});
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		// Called on every field focus; the map keeps one listener of each kind, so registering
		// again just sets the same object.
		aMap.setOnMapClickListener(QueryStyleMapActivity.this);
		aMap.setOnMarkerClickListener(QueryStyleMapActivity.this);
		aMap.setOnInfoWindowClickListener(QueryStyleMapActivity.this);
		aMap.setInfoWindowAdapter(QueryStyleMapActivity.this);
	}
	
	/**
	 * 长按地图，按所点位置反查地址
	 */
	@Override
	public void onMapLongClick(LatLng latng) {
		// Input mode clears the map, drops a marker at the pressed point and reverse geocodes
		// within 200 m; href mode only reverse geocodes and moves geoMarker in the callback.
		if ("input".equalsIgnoreCase(entry)) {
			// Setting local here stops later fixes from replacing the footer with the device
			// address.
			local = true;
			// aMap.clear also removes geoMarker from the map; the field still refers to it.
			aMap.clear();
			Marker marker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1.0f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
					.position(latng));
			marker.showInfoWindow();
			latLonPoint = new LatLonPoint(latng.latitude,
					latng.longitude);
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		} else if ("href".equalsIgnoreCase(entry)) {
			latLonPoint = new LatLonPoint(latng.latitude,
					latng.longitude);
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}
	}

	/**
	 * 搜索到的公交路线回调的监听事件
	 */

	@Override
	public void onBusRouteSearched(final BusRouteResult result, int rCode) {
		// Bus results list every path; tapping a row draws that path, while drive and walk draw
		// only their first path.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				final List<BusPath> paths = result.getPaths();
				final ListView list = new ListView(QueryStyleMapActivity.this);
				list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				list.setDividerHeight(0);
				list.setBackgroundColor(0xFFEEEEEE);
				// A new list is added to the route panel on each successful bus search.
				route.addView(list);
				list.setAdapter(new busAdapter(paths));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The overlay gets the result's own start and target positions; clearing
						// first removes earlier markers and routes.
						final BusPath busPath = result.getPaths().get(position);
						aMap.clear();
						BusRouteOverlay routeOverlay = new BusRouteOverlay(QueryStyleMapActivity.this, aMap, busPath,
								result.getStartPos(), result.getTargetPos());
						// removeFromMap then addToMap redraws the overlay, and zoomToSpan fits the
						// camera to it.
						routeOverlay.removeFromMap();
						routeOverlay.addToMap();
						routeOverlay.zoomToSpan();
						list.setVisibility(View.GONE);
					}
				});
			} else {
				Toast.makeText(QueryStyleMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 搜素路线驾车方式回调的监听事件
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// Only the first path is drawn; clearing the map also removes geoMarker and any
				// pick markers.
				final DrivePath drivePath = result.getPaths().get(0);
				aMap.clear();
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(QueryStyleMapActivity.this,
						aMap, drivePath, result.getStartPos(), result.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				Toast.makeText(QueryStyleMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 搜素路线步行方式回调的监听事件
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				final WalkPath walkPath = result.getPaths().get(0);
				aMap.clear();
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(QueryStyleMapActivity.this,
						aMap, walkPath, result.getStartPos(), result.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else {
				Toast.makeText(QueryStyleMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",	Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 默认方法
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the map's default info window in use.
		return null;
	}

	/**
	 * 默认方法
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Confirming a marker ends pick mode, so further taps drop nothing until a field regains
		// focus.
		isClickStart = false;
		isClickTarget = false;
		if (marker.equals(startMk)) {
			// These literals are what startSearchResult and endSearchResult check to reuse the
			// stored point instead of searching.
			startTextView.setText("地图上的起点");
			startPoint = new LatLonPoint(marker.getPosition().latitude,
					marker.getPosition().longitude);
			startMk.hideInfoWindow();
			startMk.remove();
		} else if (marker.equals(endMk)) {
			endTextView.setText("地图上的终点");
			endPoint = new LatLonPoint(marker.getPosition().latitude,
					marker.getPosition().longitude);
			endMk.hideInfoWindow();
			endMk.remove();
		}
	}

	/**
	 * 地图上的点击事件
	 */
	@Override
	public void onMapClick(LatLng latng) {
		// Each tap in pick mode adds a new marker; the field keeps only the newest, and only that
		// one's info window can confirm.
		if (isClickStart) {
			startMk = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1.0f)
					.icon(BitmapDescriptorFactory.fromAsset("mapImage/gez_map_point.png"))
					.position(latng)
					.title("点击选择为起点"));
			startMk.showInfoWindow();
		} else if (isClickTarget) {
			endMk = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1.0f)
					.icon(BitmapDescriptorFactory.fromAsset("mapImage/gez_map_point.png"))
					.position(latng)
					.title("点击选择为目的地"));
			endMk.showInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the info window; returning false does not mark the tap as consumed.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return false;
	}

	/**
	 * POI 搜索的方法（默认）
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Results are routed by comparing result.getQuery() with the three stored queries, so a
		// newer search of the same kind replaces which result is recognised.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null
					&& result.getPois() != null && result.getPois().size() > 0) {
				if (result.getQuery().equals(startSearchQuery)) {
					final List<PoiItem> poiItems = result.getPois();
					final RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							QueryStyleMapActivity.this, poiItems);
					dialog.setTitle("您要找的起点是:");
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						public void onListItemClick(RouteSearchPoiDialog dialog,
								PoiItem startpoiItem) {
							// A picked start continues the chain straight into endSearchResult.
							startPoint = startpoiItem.getLatLonPoint();
							strStart = startpoiItem.getTitle();
							startTextView.setText(strStart);
							endSearchResult();
						}
					});
				}else if (result.getQuery().equals(endSearchQuery)) {
					final List<PoiItem> poiItems = result.getPois();
					final RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							QueryStyleMapActivity.this, poiItems);
					dialog.setTitle("您要找的终点是:");
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						public void onListItemClick(RouteSearchPoiDialog dialog,PoiItem endpoiItem) {
							// A picked destination completes the chain and sends the route query.
							endPoint = endpoiItem.getLatLonPoint();
							strEnd = endpoiItem.getTitle();
							endTextView.setText(strEnd);
							searchRouteResult(startPoint, endPoint);
						}
					});
				}else if (result.getQuery().equals(inputSearchQuery)){
					final List<PoiItem> poiItems = result.getPois();
					final RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
							QueryStyleMapActivity.this, poiItems);
					dialog.setTitle("您搜索的地址:");
					dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
						public void onListItemClick(RouteSearchPoiDialog dialog,PoiItem endpoiItem) {
							// Picking a search result clears the map, sets local and writes the
							// footer from city, district and snippet; the district is skipped when
							// it equals the snippet, so city "A", district "B", snippet "B" gives
							// "AB".
							aMap.clear();
							local = true;
							if(endpoiItem.getAdName().equals(endpoiItem.getSnippet())){
								inputfoot.setText(endpoiItem.getCityName() + endpoiItem.getSnippet());
							}else{
								inputfoot.setText(endpoiItem.getCityName() + endpoiItem.getAdName() + endpoiItem.getSnippet());
							}
							aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(endpoiItem.getLatLonPoint().getLatitude(), 
											endpoiItem.getLatLonPoint().getLongitude()), 15));
							// A new geoMarker is made because aMap.clear removed the old one from
							// the map.
							geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
									.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));							
							geoMarker.setPosition(new LatLng(endpoiItem.getLatLonPoint().getLatitude(), 
											endpoiItem.getLatLonPoint().getLongitude()));
						}
					});
				}
			} else {
				Toast.makeText(QueryStyleMapActivity.this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(QueryStyleMapActivity.this, "搜索失败,请检查网络连接！",
					Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(QueryStyleMapActivity.this, "key验证无效！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(QueryStyleMapActivity.this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Turns each BusPath into a row showing the chained line names and a time and distance
	 * summary.
	 */
	class busAdapter extends BaseAdapter{
		private List<BusPath> paths;
		
		public busAdapter(List<BusPath> paths) {
			this.paths = paths;
		}
		
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return  paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is built for every position and convertView is not reused; ids 255 and
			// 256 link the text views made in listItem.
			HodlerView holder = new HodlerView();
			convertView = listItem();
			holder.busName = (TextView) convertView.findViewById(255);
			holder.busAtrr = (TextView) convertView.findViewById(256);

			BusPath busPath = paths.get(position);

			List<BusStep> steps = busPath.getSteps();
			String text = "";
			int time = 0;
			// Steps without a bus line are skipped; names join with "  转  " only from the second
			// step on, so a first step without a line leaves the separator before the first name.
			for (int i = 0; i < steps.size(); i++) {
				RouteBusLineItem busLine = steps.get(i).getBusLine();
				if (busLine != null) {
					if (i == 0)
						text += busLine.getBusLineName();
					else {
						text += "  转  ";
						text += busLine.getBusLineName();
					}
					time += busLine.getDuration();
				}
			}
			
			String atrr;
			// The summed durations are written as hours and minutes once they reach 60, e.g. 135
			// gives "约2小时15分钟", and 45 gives "约45分钟".
			if (time >= 60) {
				atrr = "约" + time / 60 + "小时" + time % 60 + "分钟";
			} else
				atrr = "约" + time + "分钟";
			// Distance is divided by 1000 for the label, so 3500 shows as 3.5.
			atrr += "  |  " + busPath.getBusDistance() / 1000.0f + "公里";
			holder.busName.setText(text);
			holder.busAtrr.setText(atrr);
			return convertView;
		}
		
		private View listItem() {
			LinearLayout item = new LinearLayout(QueryStyleMapActivity.this);
			item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			item.setOrientation(LinearLayout.VERTICAL);
			item.setBackgroundColor(0xFFEEEEEE);
			
			LinearLayout lin = new LinearLayout(QueryStyleMapActivity.this);
			LinearLayout.LayoutParams linLP = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linLP.setMargins(10,10,10,0);
			lin.setLayoutParams(linLP);
			lin.setBackgroundColor(0xFFFFFFFF);
			lin.setOrientation(LinearLayout.VERTICAL);
			item.addView(lin);
			
			TextView busName = new TextView(QueryStyleMapActivity.this);
			busName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			busName.setId(255);
			busName.setGravity(Gravity.CENTER_VERTICAL);
			busName.setTextSize(20);
			busName.setTextColor(0xFF666666);
			lin.addView(busName);
			

			TextView attribute = new TextView(QueryStyleMapActivity.this);
			attribute.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			attribute.setId(256);
			attribute.setGravity(Gravity.TOP);
			attribute.setTextSize(16);
			attribute.setTextColor(0xFF999999);
			lin.addView(attribute);

			return item;
		}
	}

	/**
	 * Plain holder for one row's two text views; getView fills it but does not keep it.
	 */
	class HodlerView {
		public TextView busName;
		public TextView busAtrr;
	}
	
	private void showProgressDialog() {
		// Reuses the existing dialog and only resets its style and message before showing it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * Null-safe, so callbacks may call it whether or not the dialog was ever shown.
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back while the route panel is visible only closes the panel; super is skipped, so
		// default Back handling does not start and the method returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK && route !=null && route.getVisibility() == View.VISIBLE){
			QueryStyleMapActivity.this.backMap();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
