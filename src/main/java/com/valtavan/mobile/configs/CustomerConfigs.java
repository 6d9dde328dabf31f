/*
 * Reads a JSON customisation file from a raw resource and applies it to an activity's menu bars:
 * hiding views, changing the text or icon of existing views, and inserting new buttons. init must
 * run first. It stores the activity and fills the three item lists and the settings that the apply
 * methods and getters read. The apply methods turn each configured id into an "id" resource, then
 * search either the activity or a given view. They swallow errors per item, so one bad entry
 * doesn't stop the rest.
 */
package com.valtavan.mobile.configs;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavan.mobile.util.GeeznLog;
import com.valtavan.mobile.util.GeeznResourceInflater;
import com.valtavan.mobile.util.IconFontUtil;
import com.ixrotor.mobile.service.ReportProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerConfigs {

	private List<String> removeMenuBarItems;// 需要移除的菜单
	private List<MenuBarItem> addMenuBarItems;// 需要增加的菜单
	private List<MenuBarItem> changeMenuBarItems;// 需要改变的菜单
	private String backgroundColor;
	private boolean configExists;// 是否存在配置文件
	private String logoutAction;// 退出登录的二次跳转
	private boolean logoutTip;// 退出登录时的提示
	/**
	 * Activity used for resource lookups, view searches and view creation; set by init.
	 */
	private Activity context;

	/**
	 * A resource id of zero or less means there is no config: only configExists becomes false, and
	 * every list stays null. Otherwise the raw resource is read in 1 KB chunks, decoded with the
	 * platform default charset and parsed; a missing array gives an empty list.
	 */
	public void init(Activity context, int resourceCustomerConfigId) {
		this.context = context;
		if (resourceCustomerConfigId > 0) {
			this.configExists = true;
			InputStream configInputStream = context.getResources()
					.openRawResource(resourceCustomerConfigId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			String configContent = null;
			try {
				byte[] temparr = new byte[1024];
				int len = -1;
				while ((len = configInputStream.read(temparr)) != -1) {
					bos.write(temparr, 0, len);
				}
				bos.flush();
				configContent = bos.toString();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			} finally {
				if (configInputStream != null) {
					try {
						configInputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			// Fields are filled in order: removals, changes, additions, then the scalar settings.
			// A JSONException part way, such as a non-object array entry, leaves the later fields
			// unset while the earlier ones keep their values.
			JSONObject configJson;
			try {
				configJson = new JSONObject(configContent);

				JSONArray removeitems = configJson
						.optJSONArray("removeMenuBarItem");
				removeMenuBarItems = new ArrayList<String>();
				for (int i = 0; removeitems != null && i < removeitems.length(); i++) {
					String item = removeitems.getString(i);
					removeMenuBarItems.add(item);
				}

				JSONArray itemsJsonArray = configJson
						.optJSONArray("changeMenuBarIcon");
				changeMenuBarItems = new ArrayList<MenuBarItem>();
				int len = itemsJsonArray == null ? 0 : itemsJsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemJson = itemsJsonArray.getJSONObject(i);
					MenuBarItem cmbi = new MenuBarItem();
					cmbi.setId(itemJson.optString("id"));
					cmbi.setIcon(itemJson.optString("icon"));
					cmbi.setContent(itemJson.optString("content"));
					changeMenuBarItems.add(cmbi);
				}

				JSONArray addeditemsArray = configJson
						.optJSONArray("addCustomButton");
				addMenuBarItems = new ArrayList<MenuBarItem>();
				int addlen = addeditemsArray == null ? 0 : addeditemsArray.length();
				for (int i = 0; i < addlen; i++) {
					JSONObject addedJsonItem = addeditemsArray.getJSONObject(i);
					MenuBarItem mbi = new MenuBarItem();
					mbi.setId(addedJsonItem.optString("id"));
					mbi.setIcon(addedJsonItem.optString("icon"));
					// Index defaults to 1, and only values above 1 replace it: a missing, 0 or 1
					// index gives 1, while 3 gives 3. The index later becomes the child position
					// in the bar.
					mbi.setIndex(1);
					mbi.setContent(addedJsonItem.optString("content"));
					if (addedJsonItem.optInt("index") > 1) {
						mbi.setIndex(addedJsonItem.optInt("index"));
					}
					mbi.setMargin_left(addedJsonItem.optInt("margin_left"));
					mbi.setMargin_right(addedJsonItem.optInt("margin_right"));
					addMenuBarItems.add(mbi);
				}

				// getString throws when backgroundColor is absent, which skips the two logout
				// settings below; the other keys fall back to defaults.
				this.backgroundColor = configJson.getString("backgroundColor");
				this.logoutAction = configJson.optString("logoutaction");
				// True when logoutTip is 0 or missing, false for any other number; for example, 1
				// gives false.
				this.logoutTip = (configJson.optInt("logoutTip") == 0);
			} catch (JSONException e) {
				e.printStackTrace();
				GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
			}
		} else {
			this.configExists = false;
		}
	}

	/**
	 * Linear search of the change list for the first item whose id equals the given one; returns
	 * null when none matches or the list was never built.
	 */
	public MenuBarItem getConfigById(String id) {
		MenuBarItem result = null;
		if (changeMenuBarItems != null) {
			for (MenuBarItem item : changeMenuBarItems) {
				if (item.getId().equals(id)) {
					result = item;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * For each change entry, finds the view for its id in the given root, or in the activity when
	 * the root is null, and changes it by type. Text views take non-empty content, and image views
	 * take the raw resource named by icon. Relative layouts are redrawn as an icon-font vector
	 * when the icon is found in the icon-font JSON. Entries whose id has no resource are skipped.
	 */
	public void commonReplace(View replace) {
		List<MenuBarItem> changeItems = getChangeMenuBarItems();
		Iterator<MenuBarItem> iter = changeItems.iterator();
		while (iter.hasNext()) {
			try {
				MenuBarItem changeitem = iter.next();
				int resid = GeeznResourceInflater.getResourceIDByValue(context,
						"id", changeitem.getId());
				if (resid > 0) {
					View view = null;
					if (replace == null) {
						view = context.findViewById(resid);
					} else {
						view = replace.findViewById(resid);
					}

					if (view instanceof TextView) {
						String content = changeitem.getContent();
						if (content != null && !"".equals(content)) {
							((TextView) view).setText(content);
						}
					} else if (view instanceof ImageView) {
						String icon = changeitem.getIcon();
						if (icon != null && !"".equals(icon)) {
							((ImageView) view).setImageResource(context
									.getResources().getIdentifier(icon, "raw",
											context.getPackageName()));
						}
					} else if (view instanceof ImageButton) {
						String icon = changeitem.getIcon();
						if (icon != null && !"".equals(icon)) {
							((ImageButton) view).setBackgroundResource(context
									.getResources().getIdentifier(icon, "raw",
											context.getPackageName()));
						}
					} else if (view instanceof RelativeLayout) {
						String icon = changeitem.getIcon();
						JSONArray nodeArr = IconFontUtil.getInstance().getFromAssets(this.context, ReportProperty.iconfontJson, icon);
						// The vector view changes only for a non-empty icon that the lookup found
						// at least one node for.
						if (icon != null && !"".equals(icon) && nodeArr.length() > 0) {
							IconFontUtil.getInstance().changeVectorView(this.context, (RelativeLayout) view, icon, "");
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Hides each view whose id is named in the removal list, searching the given root or, when it
	 * is null, the activity; GONE also frees its layout space. A name with no matching view throws
	 * inside the per-item try and is skipped.
	 */
	public void commonRemove(View view) {
		List<String> removeItems = getRemoveMenuBarItems();
		Iterator<String> iter = removeItems.iterator();
		while (iter.hasNext()) {
			try {
				String removeitem = iter.next().toString();
				int resid = GeeznResourceInflater.getResourceIDByValue(context,
						"id", removeitem);
				if (resid > 0) {
					if (view == null) {
						context.findViewById(resid).setVisibility(View.GONE);
					} else {
						view.findViewById(resid).setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds one view per add entry and inserts it into a LinearLayout bar at the entry's index. A
	 * non-empty icon takes priority: a raw resource of that name becomes an ImageButton, otherwise
	 * a matching icon-font entry becomes a size-22 vector view. If neither exists, nothing is
	 * added, even when content is set. Only an empty icon falls back to a text Button. The
	 * container is either an Integer view id looked up in the activity or the LinearLayout itself.
	 */
	public void commonAddItems(Object container, String className) {// 增加指定位置的指定自定义样式的按钮
		List<MenuBarItem> needAddedItems = getAddMenuBarItems();
		if (needAddedItems != null && needAddedItems.size() > 0) {
			Iterator<MenuBarItem> iter = needAddedItems.iterator();
			while (iter.hasNext()) {
				try {
					final MenuBarItem addedItem = iter.next();
					View addView = null;
					String icon = addedItem.getIcon();
					String content = addedItem.getContent();
					if(!"".equals(icon)){
							int iconid = GeeznResourceInflater.getResourceIDByValue(this.context, "raw", icon);
							if(iconid > 0){
								ImageButton iconButton = new ImageButton(this.context);
								iconButton.setImageResource(iconid);
								iconButton.setBackgroundColor(16777215);
								addView = iconButton;
							}
							else {
								JSONArray nodeArr = IconFontUtil.getInstance().getFromAssets(this.context, ReportProperty.iconfontJson, icon);
								if (nodeArr.length() > 0) {
									RelativeLayout iconView = new RelativeLayout(this.context);
									IconFontUtil.getInstance().createVectorView(this.context, iconView, 22, icon, "");
									addView = iconView;
								}
							}
					}
					else if (!"".equals(content)) {
						Button textButton = new Button(this.context);
						textButton.setText(content);
						addView = textButton;
					}

					if (addView != null) {
						addView.setTag(addedItem.getId());
						// Every added view takes the bottom bar height from ReportProperty, and
						// the entry's left and right margins as raw pixels.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, ReportProperty.getInstance().getBottomBarHeight(context));
						lp.setMargins(addedItem.getMargin_left(),
								0,
								addedItem.getMargin_right(), 0);
						lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
						addView.setLayoutParams(lp);

						// With a non-empty class name, each click loads that class by name,
						// creates it with its public no-argument constructor and calls its
						// performButtonClick(String) with the item id, swallowing any failure. An
						// empty name leaves the view with no click handler.
						if (!"".equals(className)) {
							addView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									try {
										Class<?> backOnclik = Class
												.forName(className);
										Method method = backOnclik
												.getMethod(
														"performButtonClick",
														String.class);
										method.invoke(
												backOnclik.newInstance(),
												addedItem.getId());
									} catch (Exception e) {
									}
								}
							});
						}

						LinearLayout barLayout;
						if (container instanceof Integer) {
							barLayout = (LinearLayout) context
									.findViewById((Integer) container);
						} else {
							barLayout = (LinearLayout) container;
						}
						// An index beyond the bar's child count makes addView throw, and the
						// per-item catch swallows it, so that button is not added; for example,
						// index 5 in a bar with three children.
						barLayout.addView(addView, addedItem.getIndex());
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Getters hand back the stored lists themselves, which are null until init parses a config.
	 */
	public List<String> getRemoveMenuBarItems() {
		return removeMenuBarItems;
	}

	public void setRemoveMenuBarItems(List<String> removeMenuBarItems) {
		this.removeMenuBarItems = removeMenuBarItems;
	}

	public List<MenuBarItem> getChangeMenuBarItems() {
		return changeMenuBarItems;
	}

	public void setChangeMenuBarItems(List<MenuBarItem> changeMenuBarItems) {
		this.changeMenuBarItems = changeMenuBarItems;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isConfigExists() {
		return configExists;
	}

	public void setConfigExists(boolean configExists) {
		this.configExists = configExists;
	}

	public List<MenuBarItem> getAddMenuBarItems() {
		return addMenuBarItems;
	}

	public void setAddMenuBarItems(
			List<MenuBarItem> addMenuBarItems) {
		this.addMenuBarItems = addMenuBarItems;
	}

	public String getLogoutAction() {
		return logoutAction;
	}

	public void setLogoutAction(String logoutAction) {
		this.logoutAction = logoutAction;
	}

	public boolean isLogoutTip() {
		return logoutTip;
	}

	public void setLogoutTip(boolean logoutTip) {
		this.logoutTip = logoutTip;
	}
}
