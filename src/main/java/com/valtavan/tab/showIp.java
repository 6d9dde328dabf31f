package com.valtavan.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavan.mobile.util.Config;
import com.valtavan.mobile.util.IconFontUtil;
import com.valtavan.mobile.util.UpdateService;
import com.ixrotor.mobile.service.ReportProperty;
import com.ixrotor.mobile.util.ExitApplication;

import java.util.ArrayList;

public class showIp extends Activity implements OnClickListener{
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String HOST = "URL";
	public static final String localhost = "http://localhost";
	/**
	 * Request codes tell onActivityResult which panel's fields a scan result should fill.
	 */
	private static final int ADD_IP_SWEEP = 1; //二维码扫描请求
	private static final int EDIT_IP_SWEEP = 2; //二维码扫描请求
	private LinearLayout ipAddLayout ; //新增服务器
	private LinearLayout listLayout ; //服务器列表
	private LinearLayout ipEditLayout ; //修改服务器
	private PopupWindow pw_ipAdd;
	private PopupWindow pw_ipEdit;
	private EditText addAliasView ;
	private EditText addNameView ;
	private EditText editAliasView ;
	private EditText editNameView ;
	private Button ipDelete ;
	/**
	 * Stored form of the entry open in the edit panel; update and delete find their target in list
	 * by exact equality with this string.
	 */
	private String editBeforeValue = "";
	private ipListAdatper ipAdatper ;
	
	/**
	 * Shared by the adapter, both panels and saveIp; its order is both the display order and the
	 * order of the stored slots.
	 */
	public ArrayList<String> list = new ArrayList<String>(); 
	/**
	 * Stored string of the selected server, taken from the launch intent and replaced when a row
	 * is tapped.
	 */
	private String ipStone;

	class HodlerView {
		public RelativeLayout network ; //网络
		public TextView ipAlias ;	
		public TextView ipName ;
		public RelativeLayout ipEdit ;
	}
	
	class ipListAdatper extends BaseAdapter {
		/**
		 * The adapter keeps its own copy, so a row click must update this field too before
		 * redrawing.
		 */
		private String ipStone ;
		
		public ipListAdatper(String ipStone){
			this.ipStone = ipStone ;
		}
		
		@Override
		public int getCount() { 
			return list.size(); 
		} 

		@Override
		public Object getItem(int position) { 
			 // Returns the position itself, not the entry string.
			 return position;
		} 

		@Override
		public long getItemId(int position) { 
			return position;
		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so no view is recycled.
			HodlerView holder = new HodlerView();
			View view = LayoutInflater.from(showIp.this).inflate(R.layout.gez_list_item, null);
			
			holder.network = (RelativeLayout) view.findViewById(R.id.ip_network) ;
			IconFontUtil.getInstance().createVectorView(showIp.this, holder.network, 22, "gezico_m_wangluo", "#727272");
			holder.ipAlias  = (TextView) view.findViewById(R.id.ip_item_alias) ;
			holder.ipName = (TextView) view.findViewById(R.id.ip_item_name) ;
			
			holder.ipEdit = (RelativeLayout) view.findViewById(R.id.ip_edit) ;
			IconFontUtil.getInstance().createVectorView(showIp.this, holder.ipEdit, 22, "gezico_m_xiugai", "");
			
			String address = list.get(position);
			
			// Compared with the raw stored string, so the highlight only appears when ipStone uses
			// exactly the same format as the entry.
			if(ipStone.equals(address)){
				// The cast requires every child of the network icon container to be a TextView.
				for(int i=0;i<holder.network.getChildCount();i++){
					TextView text = (TextView) holder.network.getChildAt(i) ;
					text.setTextColor(Color.parseColor("#48d691"));
				}
			}
			
			// The demo entry hides its edit icon, so the edit panel cannot be opened for it.
			if("#本地demo#http://localhost".equals(address)){
				holder.ipEdit.setVisibility(View.INVISIBLE);
			}
			
			if(address.contains("#")){
				String name [] = address.split("#");
				holder.ipAlias .setText(name[1]);
				if(name[2].indexOf("http://") == -1){
					holder.ipName.setText("http://"+name[2]);
				}else{
					holder.ipName.setText(name[2]);
				}
			}else{
				holder.ipAlias .setText("");
				if(address.indexOf("http://") == -1){
					holder.ipName.setText("http://"+address);
				}else{
					holder.ipName.setText(address);
				}
			}
			  
			holder.ipEdit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Alias and address are read back from the row's text views, not from list;
					// showEeditIpPanel rebuilds the stored string from them.
					String ipAlias  = holder.ipAlias.getText().toString(); //别名
					String ipName = holder.ipName.getText().toString().replaceAll("http://", "");//地址
					showEeditIpPanel(ipAlias,ipName);
				}
			});
			
			return view ; 
		} 
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gez_showip);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// The launcher must supply an "ipStone" extra; it has to be read before initIpListView
		// because the adapter copies it on creation.
		Bundle ipBundle = getIntent().getExtras();
		initIPData();
		ipStone = ipBundle.getString("ipStone"); //当前服务器	
		initIpListView();
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Preference key holding how many URL slots were written by saveIp.
	 */
	public String UrlIndex = "UrlIndex";
	
	private void initIPData(){
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		// Added first on every load so it occupies index 0, matching slot URL0 written by saveIp.
		list.add("#本地demo#http://localhost");
		int num = settings.getInt(UrlIndex, 0);
		if(num >= 1){
			for(int i = 1;i < num;i++){
				String ip = settings.getString(HOST+i, "");
				if(!ip.equals("http://localhost") && !"".equals(ip)){ 
					boolean is = false ;
					for(int j=0; j < list.size();j++){
						if(ip.equals(list.get(j))){
							is = true ;
						}
					}
					if(!is){
						list.add(ip);
					}
				}
			}
		}
	}
	
	private void initIpListView(){
		listLayout = (LinearLayout)  findViewById(R.id.list_layout);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back_login_view);	
		IconFontUtil.getInstance().createVectorView(this, back, 22, "gezico_m_fanhuinew", "#FFFFFF");
		back.setOnClickListener((OnClickListener) showIp.this);
		
		RelativeLayout addIP = (RelativeLayout) findViewById(R.id.add_ip_view);
		IconFontUtil.getInstance().createVectorView(this, addIP, 25, "gezico_m_zengjia", "#727272");
		addIP.setOnClickListener((OnClickListener) showIp.this);
		
		ListView ipList = (ListView) findViewById(R.id.ip_list);
		ipAdatper = new ipListAdatper(ipStone);
		ipList.setAdapter(ipAdatper);
		// A tap returns the entry under "result" with RESULT_OK and closes the screen.
		ipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ipStone = list.get(position);
				ipAdatper.ipStone = ipStone ;
				ipAdatper.notifyDataSetChanged();
				Intent ipResult = new Intent();
				ipResult.putExtra("result",ipStone);
				setResult(RESULT_OK, ipResult);
				finish(); 
			}
		});
	}

	public void onClick(View view) {
		// The keyboard is hidden for every click before the id is dispatched.
		hideKeyboard(view);
		if(view.getId() == R.id.add_back_ip_list){
			pw_ipAdd.dismiss();
		}else if(view.getId() == R.id.edit_back_ip_list){
			pw_ipEdit.dismiss();
		}else if(view.getId() == R.id.add_ip_view){
			showAddIpPanel();
		}else if(view.getId() == R.id.ip_add){
			addIpToList();
		}else if(view.getId() == R.id.ip_reset){
			resetIP();
		}else if(view.getId() == R.id.ip_update){
			upadteIpInList();
		}else if (view.getId() == R.id.ip_delete) {
			deleteIpInList();
		}else if(view.getId() == R.id.add_ip_sweep){
			Intent add = new Intent();
	    	add.setClass(this,MipcaActivityCapture.class);
	    	// The request code decides whether the add or the edit fields receive the scanned
	    	// text.
	    	add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(add, ADD_IP_SWEEP);
		}else if(view.getId() == R.id.edit_ip_sweep){
			Intent edit = new Intent();
	    	edit.setClass(this,MipcaActivityCapture.class);
	    	edit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(edit, EDIT_IP_SWEEP);
		}else if (view.getId() == R.id.back_login_view) {
			finish();
		}
	}
	
	/**
	 * 编辑服务器地址
	 */
	private void upadteIpInList(){
		String editAlias = editAliasView.getText().toString();
		String editName = editNameView.getText().toString().replaceAll("http://", "");
		if("".equals(editAlias)){
			Toast.makeText(this, "请输入服务器名称", Toast.LENGTH_SHORT).show();
		}else if("".equals(editName)){
			Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
		}else{
			String editValue = "#"+editAlias+"#http://"+editName;
			// An unchanged entry is reported rather than rewritten.
			if(editBeforeValue.equals(editValue)){
				Toast.makeText(this, "当前没有进行修改", Toast.LENGTH_SHORT).show();
			}else{
				boolean is = false ;
				for(int j=0; j < list.size();j++){
					if(editValue.equals(list.get(j))){
						is = true ;
						break ;
					}
				}
				if(is){
					Toast.makeText(this, "服务器地址重复", Toast.LENGTH_SHORT).show();
				}else{
					// Replaces at the same index to keep the entry's position; if editBeforeValue
					// is not found, nothing is saved and the panel stays open.
					for(int i = 0 ;i < list.size() ;i++){
						if(editBeforeValue.equals(list.get(i))){
							list.remove(i);
							list.add(i,editValue);
							saveIp();
							pw_ipEdit.dismiss();
							break ;
						}
					}	
				}
			}
		}
		
	}
	
	private void showEeditIpPanel(String alias,String name){
     	
    	// The panel view and its field references are built once and reused; a new PopupWindow is
    	// created on each opening.
    	if (ipEditLayout == null) {
			initEditIP();
		}
    	editAliasView.setText(alias);
    	editAliasView.setSelection(alias.length());
    	editNameView.setText(name);
    	if("".equals(alias)){
    		editBeforeValue = "http://"+name ;
    	}else{
    		editBeforeValue = "#"+alias+"#http://"+name ;
    	}
		pw_ipEdit = new PopupWindow(ipEditLayout); 
		pw_ipEdit.setWidth(LayoutParams.MATCH_PARENT); 
		// Height is the device height minus the notification bar; the negative offset of
		// listLayout's height places the popup over the list instead of below it.
		pw_ipEdit.setHeight(ReportProperty.getInstance().getDeviceHeight(this) - ReportProperty.getInstance().getDeviceNotificationBarHeight(this)); 
		pw_ipEdit.setFocusable(true); 
		pw_ipEdit.setOutsideTouchable(true); 
		pw_ipEdit.setTouchable(true);
		pw_ipEdit.setBackgroundDrawable(new BitmapDrawable());
		pw_ipEdit.showAsDropDown(listLayout,0,-listLayout.getHeight());
		// Redraws the list on close so saved edits or deletions become visible.
		pw_ipEdit.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ipAdatper.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * 初始化 编辑 服务器地址
	 * 
	 */
	private void initEditIP(){
		ipEditLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.gez_ip_edit,null);
		RelativeLayout back = (RelativeLayout) ipEditLayout.findViewById(R.id.edit_back_ip_list);
		back.setOnClickListener(this);
		IconFontUtil.getInstance().createVectorView(this, back, 22, "gezico_m_fanhuinew", "#FFFFFF");
		
		RelativeLayout sweep = (RelativeLayout) ipEditLayout.findViewById(R.id.edit_ip_sweep) ;
		IconFontUtil.getInstance().createVectorView(this, sweep, 40, "gezico_m_saoyisao", "");
		sweep.setOnClickListener(this);
		editAliasView = (EditText) ipEditLayout.findViewById(R.id.edit_alias) ;
		editNameView = (EditText) ipEditLayout.findViewById(R.id.edit_name);
		ipEditLayout.findViewById(R.id.ip_update).setOnClickListener(this);
		ipDelete = (Button)ipEditLayout.findViewById(R.id.ip_delete);
		ipDelete.setOnClickListener(this);
	}
	
	/**
	 * 隐藏键盘
	 * */
	private void hideKeyboard(View view){
		// Uses the clicked view's window token to hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	/**
	 * 重置服务器地址,清空输入框内数据
	 */
	private void resetIP(){
		addAliasView.setText("");
		addNameView.setText("");
	}
	
	/**
	 * 删除服务器
	 */
	private void deleteIpInList(){
		// Removes only the first entry equal to editBeforeValue, then saves and closes the panel.
		for(int i=0; i < list.size();i++){
			if(editBeforeValue.equals(list.get(i))){
				list.remove(i);
				saveIp();
				pw_ipEdit.dismiss();
				break ;
			}
		}
	}
	
	/**
	 * 保存新增服务器
	 */
	private void saveIp(){
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		Editor infoEditor = settings.edit();
		// Writes every entry, demo included, to URL0..URL(n-1) and n to UrlIndex; after shrinking
		// from 4 to 3 entries URL3 stays stored but is no longer read.
		for(int i =0; i < list.size(); i++){
			infoEditor.putString(HOST+i, list.get(i));
		}
		infoEditor.putInt(UrlIndex, list.size());
		// commit writes synchronously, so the stored list is updated before the panel closes.
		infoEditor.commit();
	}
	
	/**
	 * 添加服务器地址到列表，并保存
	 */
	private void addIpToList(){
		String addAlias = addAliasView.getText().toString();
		String addName  = addNameView.getText().toString().replaceAll("http://", "");
		if("".equals(addAlias)){
			Toast.makeText(this, "请输入服务器名称", Toast.LENGTH_SHORT).show();
		}else if("".equals(addName)){
			Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
		}else{
			String value = "#"+addAlias+"#http://"+addName;
			boolean is = false ;
			for(int j=0; j < list.size();j++){
				if(value.equals(list.get(j))){
					is = true ;
					break ;
				}
			}
			if(is){
				Toast.makeText(this, "服务器地址重复", Toast.LENGTH_SHORT).show();
			}else{
				// New entries go to index 1, right after the demo entry, so the newest appears at
				// the top of the user's servers.
				list.add(1,value);
				saveIp();
				pw_ipAdd.dismiss();
			}
		}
	}
	
	
	/**
	 * 显示添加服务器地址面板
	 */
	private void showAddIpPanel(){
     	
    	if (ipAddLayout == null) {
			initAddIP();
		}
    	// Fields are cleared each time the panel opens, including when the view is reused.
    	addAliasView.setText("");
    	addNameView.setText("");
    	
		pw_ipAdd = new PopupWindow(ipAddLayout); 
		pw_ipAdd.setWidth(LayoutParams.MATCH_PARENT); 
		pw_ipAdd.setHeight(ReportProperty.getInstance().getDeviceHeight(this) - ReportProperty.getInstance().getDeviceNotificationBarHeight(this)); 
		pw_ipAdd.setFocusable(true); 
		pw_ipAdd.setOutsideTouchable(true); 
		pw_ipAdd.setTouchable(true);
		pw_ipAdd.setBackgroundDrawable(new BitmapDrawable());
		pw_ipAdd.showAsDropDown(listLayout,0,-listLayout.getHeight());

		// Redraws the list on close so an added entry appears.
		pw_ipAdd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ipAdatper.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化添加服务器地址
	 * 
	 */
	private void initAddIP(){
		ipAddLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.gez_ip_add,null);
		RelativeLayout back = (RelativeLayout) ipAddLayout.findViewById(R.id.add_back_ip_list);
		back.setOnClickListener(this);
		IconFontUtil.getInstance().createVectorView(this, back, 22, "gezico_m_fanhuinew", "#FFFFFF");
		
		RelativeLayout sweep = (RelativeLayout) ipAddLayout.findViewById(R.id.add_ip_sweep) ;
		IconFontUtil.getInstance().createVectorView(this, sweep, 40, "gezico_m_saoyisao", "");
		sweep.setOnClickListener(this);
		addAliasView = (EditText) ipAddLayout.findViewById(R.id.add_alias) ;
		addNameView = (EditText) ipAddLayout.findViewById(R.id.add_name);
		ipAddLayout.findViewById(R.id.ip_add).setOnClickListener(this);
		ipAddLayout.findViewById(R.id.ip_reset).setOnClickListener(this);
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode,intent);
		switch(requestCode){
		case ADD_IP_SWEEP:
			if(resultCode == RESULT_OK){
				String info = intent.getExtras().getString("result");
				String result [] = info.split("#");
				if(result.length < 3){
					break;
				}
				// An "androidTest" alias with an address ending in ".apk" sets the update target
				// in Config and starts UpdateService instead of filling the add fields.
				if("androidTest".equals(result[1]) && result[2].endsWith(".apk")){
					Config.UPDATE_SAVENAME = "Geezn Mobile APP_test.apk";
					Config.UPDATE_URL = result[2];
					Intent updateIntent = new Intent(this, UpdateService.class);
					startService(updateIntent);
				}else{
					addAliasView .setText(result[1]);
					addAliasView .setSelection(result[1].length());
					addNameView . setText(result[2].replaceAll("http://", ""));
					addNameView .setSelection(result[2].replaceAll("http://", "").length());
				}
			}
			break;
		case EDIT_IP_SWEEP:
			// Edit scans only fill the edit fields; no update package handling applies here.
			if(resultCode == RESULT_OK){
				String info = intent.getExtras().getString("result");
				String result [] = info.split("#");
				if(result.length < 3){
					break;
				}
				editAliasView .setText(result[1]);
				editAliasView .setSelection(result[1].length());
				editNameView . setText(result[2].replaceAll("http://", ""));
				editNameView .setSelection(result[2].replaceAll("http://", "").length());
			}
			break;
		}
	}
}
