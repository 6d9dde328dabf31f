/*
 * Turns a tree description, given as XML or as a JSON report list, into a flat map from each
 * parent's key to the list of its direct children. XML input is keyed by the "disp" attribute,
 * with the top level also stored under "root". JSON input is keyed by "resid", with the top level
 * stored under "10000". Both paths build TreeNode objects and recurse depth-first into the shared
 * treeData map, so repeated calls add to the same map and a repeated key keeps only the last list
 * written.
 */
package com.ixrotor.mobile.ui;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 数结构处理器
 * 
 * 
 */
public class TreeProcessor {

	/**
	 * Maps a parent key to its direct children; a later put with the same key replaces the earlier
	 * list.
	 */
	public Map<String, List<TreeNode>> treeData = new HashMap<String, List<TreeNode>>();
	

	public Map<String, List<TreeNode>> getTreeData() {
		return treeData;
	}

	public void initMap(String xml) throws Exception {
		// 对xml进行解析
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		// The root's element children form the top level; createTree(root) then walks the whole
		// tree and also stores them under the root's own disp attribute.
		Element root = doc.getDocumentElement();
		NodeList items = root.getChildNodes();
		List<TreeNode> children = new ArrayList<TreeNode>();
		for (int i = 0; i < items.getLength(); i++) {
			// Skips whitespace text and other non-element nodes between tags.
			if (!(items.item(i) instanceof Element)) continue;
			Element node = (Element) items.item(i);
			String disp = node.getAttribute("disp");
			String val = node.getAttribute("value");
			String st = node.getAttribute("state");
			if(st==null||st.length()==0){
				st = "unchecked";
			}
			TreeNode tn = new TreeNode();
			tn.setDisp(disp);
			tn.setState(st);
			tn.setValue(val);
			
			children.add(tn);
		}
		treeData.put("root", children);// 创建根节点
		createTree(root);
	}

	private void createTree(Element nodeElt) {
		List<TreeNode> rlt = new ArrayList<TreeNode>();
		NodeList sons = nodeElt.getChildNodes();
		// A node with no child nodes at all gets an empty list, since the loop below runs zero
		// times.
		if(sons.getLength()==0){//叶子节点
			Element node = nodeElt;//当前节点
			String key = node.getAttribute("disp");
			for (int i = 0; i < sons.getLength(); i++) {
				Element nd = (Element) sons.item(i);
				String disp = nd.getAttribute("disp");
				String val = nd.getAttribute("value");
				String st = nd.getAttribute("unchecked");
				if(st==null){
					st = "unchecked";
				}
				TreeNode tn = new TreeNode();
				tn.setDisp(disp);
				tn.setState(st);
				tn.setValue(val);
				
				rlt.add(tn);
			}
			treeData.put(key, rlt);
		}else{//子节点遍历     sons为同级节点  nodeElt为父节点
			Element node = nodeElt;//当前节点
			String key = node.getAttribute("disp");
			// Each child joins this level's list before its own subtree is processed, so this
			// level is stored only after all its descendants.
			for (int i = 0; i < sons.getLength(); i++) {
				if (!(sons.item(i) instanceof Element)) continue;
				Element nd = (Element) sons.item(i);
				String disp = nd.getAttribute("disp");
				String val = nd.getAttribute("value");
				String st = nd.getAttribute("state");
				if(st==null||st.length()==0){
					st = "unchecked";
				}
				TreeNode tn = new TreeNode();
				tn.setDisp(disp);
				tn.setState(st);
				tn.setValue(val);
				
				rlt.add(tn);
				createTree(nd);
			}
			treeData.put(key, rlt);
		}
		
	}

	/**
	 * 
	 * 功能描述 : 初始化树形结构Mapopenreports
	 * 
	 */
	public void offLine_initMap(JSONObject jsos) throws Exception {
		if (jsos != null) {
			
			JSONArray items = jsos.getJSONArray("reports");
			List<TreeNode> children = new ArrayList<TreeNode>();
			boolean flag = false;
			// Example: reports with resid 1 and 2 give treeData["10000"] = [1, 2], plus an entry
			// for each report that has children; if any resid equals 10000, the top-level list is
			// not stored.
			for (int i = 0; i < items.length(); i++) {
				JSONObject jso = items.getJSONObject(i);
				String disp = jso.get("resname").toString();
				String val = jso.get("resid").toString();
				if ("10000".equals(val)&&!flag) {
					flag = true;
				}
				TreeNode tn = new TreeNode();
				tn.setDisp(disp);
				tn.setState("unchecked");
				tn.setValue(val);
				// Byte.valueOf throws NumberFormatException for non-numeric values or values
				// outside -128 to 127, which aborts the whole call.
				tn.setResType(Byte.valueOf(jso.getString("restype")));

				children.add(tn);
				createTree(jso);
			}
			if (!flag) {
				treeData.put("10000", children);// 创建根节点(固定写的 !!!!)
			}

		}
	}

	/**
	 * 
	 * 功能描述 : 创建树形结构
	 * 
	 */
	private void createTree(JSONObject jso){
			// Any exception is printed and swallowed; a failing child leaves this key unstored,
			// while subtrees already finished stay in the map.
			try {
				
				List<TreeNode> rlt = new ArrayList<TreeNode>();
				
				String key = jso.getString("resid");
				JSONArray sons = null;
				JSONObject item = null;
				if(jso.has("children")){
					if(jso.getJSONArray("children")!=null){
						sons = jso.getJSONArray("children");
						int len = sons.length();
						for(int i=0; i<len; i++){
							item = sons.getJSONObject(i);
							rlt.add(offLine_initTreeNodeFromJson(item));
							createTree(item);
						}
						treeData.put(key, rlt);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 
	 * 功能描述 : 从JSONObject生成离线处理树形节点结构
	 * 
	 */
	private TreeNode offLine_initTreeNodeFromJson(JSONObject resJson)
			throws Exception {
		TreeNode tn = new TreeNode();

		tn.setDisp(resJson.getString("resname"));
		tn.setState("unchecked");
		tn.setValue(resJson.getString("resid"));
		tn.setResType(Byte.valueOf(resJson.getString("restype")));
		return tn;
	}

}
