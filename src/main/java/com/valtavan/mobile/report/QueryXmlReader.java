package com.valtavan.mobile.report;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.valtavan.mobile.util.GeeznLog;
import com.ixrotor.mobile.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryXmlReader {
	private Set<String> fTypeList=new HashSet<String>();
	private Set<String> mdataSetList=new HashSet<String>();
	private Set<String> sdataSetList=new HashSet<String>();
	public Set<String> getfTypeList() {
		return fTypeList;
	}
	public Set<String> getMdataSetList() {
		return mdataSetList;
	}
	public Set<String> getSdataSetList() {
		return sdataSetList;
	}
	public void parseXml(String xmlData, Activity ctx, List<QueryViewFilter> listmodle){
		NodeList childNodes = docXml(xmlData);
		String filterType="";
		if (childNodes!=null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);   
				NodeList docChildNode = childNode.getChildNodes();
				for (int j = 0; j < docChildNode.getLength(); j++) {
					Node item = docChildNode.item(j);
					QueryViewFilter generalQueryModle = new QueryViewFilter(ctx);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	                        LinearLayout.LayoutParams.MATCH_PARENT,  
	                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
					generalQueryModle.setLayoutParams(lp);
					
					generalQueryModle.setType(item.getNodeName());
					NamedNodeMap attributes = item.getAttributes();
					filterType = attributes.getNamedItem("filterType").getNodeValue();
					for(int k=0;k<attributes.getLength();k++){
						Node node = attributes.item(k);
						String nodeName = node.getNodeName();
						if (nodeName.equals("filterType")) {
							filterType = node.getNodeValue();
							fTypeList.add(filterType);
							generalQueryModle.setFilterType(node.getNodeValue());
						}else if (nodeName.equals("datasetName")) {
							if ("macro".equals(filterType)) {
								mdataSetList.add(node.getNodeValue());
							}else if ("sql".equals(filterType)) {
								sdataSetList.add(node.getNodeValue());
							}
							generalQueryModle.setDatasetName(node.getNodeValue());
						}else if (nodeName.equals("name")) {
							generalQueryModle.setName(node.getNodeValue());
						}else if (nodeName.equals("title")) {
							generalQueryModle.setTitle(node.getNodeValue());
						}else if (nodeName.equals("logic")) {
							generalQueryModle.setLogic(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("dataType")) {
							generalQueryModle.setDataType(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("compare")) {
							generalQueryModle.setCompare(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("condition")) {
							generalQueryModle.setCondition(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("leftBrace")) {
							generalQueryModle.setLeftBrace(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("similarFields")) {
							generalQueryModle.setSimilarFields(node.getNodeValue());
						}else if (nodeName.equals("rightBrace")) {
							generalQueryModle.setRightBrace(Integer.parseInt(node.getNodeValue()));
						}else if (nodeName.equals("value")) {
							generalQueryModle.setValue(node.getNodeValue());
							generalQueryModle.setRealValue(node.getNodeValue());
						}else if (nodeName.equals("editConfig")) {
							generalQueryModle.setEditConfig(node.getNodeValue());
						}else if ("data".equalsIgnoreCase(nodeName)) {
							generalQueryModle.setData(node.getNodeValue());
						}else if ("required".equalsIgnoreCase(nodeName)) {
							generalQueryModle.setRequired(Integer.parseInt(node.getNodeValue()));
						}
					}
					listmodle.add(generalQueryModle);
				}
	        }  
		}
	}

	//输出查询项json,换离线
	public String  getQueryInfo(String resultData, String dataSets){
		String filterData="";
		String s="<document>"+resultData+"</document>";
	     try{
	     ByteArrayInputStream bytes = new ByteArrayInputStream(s.getBytes());
	     DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	     DocumentBuilder builder = factory.newDocumentBuilder();
	     Document doc = builder.parse(bytes);       
	     NodeList childNodes = doc.getChildNodes();
	     for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);   
				NodeList docChildNode = childNode.getChildNodes();
				for (int j = 0; j < docChildNode.getLength(); j++) {
					Node item = docChildNode.item(j);//一行
					NamedNodeMap attributes = item.getAttributes();
					String filterType = attributes.getNamedItem("filterType").getNodeValue();
					fTypeList.add(filterType);
					String datasetName = attributes.getNamedItem("datasetName").getNodeValue();
					if ("macro".equals(filterType)) {
						mdataSetList.add(datasetName);
					}else if ("sql".equals(filterType)) {
						sdataSetList.add(datasetName);
					}
				}
				filterData = AssemblyData(docChildNode, dataSets);
	        }  
	     }catch (Exception e) {
	    	 e.printStackTrace();
	    	 GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
	     }
		return filterData;
	}
	private String AssemblyData(NodeList docChildNode, String dataSets) {
		StringBuffer result=new StringBuffer("{\"args\":\"");
		if (fTypeList.contains("args")) {
			result.append(getArgDataoffLine(docChildNode));
		}
			result.append("\",\"macros\":[");
		if (fTypeList.contains("macro")) {
			result.append(organQueryoffLine("macro",docChildNode));
		} 
		result.append("],\"sql\":[");
		String sqlData = "";
		if (fTypeList.contains("sql")) {
			sqlData += organQueryoffLine("sql",docChildNode);
		}
		// as the panel's query (QueryListAdatper.getQueryViewJson): the report's other datasets get 1=1
		for (String dsName : dataSets.replaceAll("[\\[\\]\"]", "").split(",")) {
			if (!"".equals(dsName) && !sdataSetList.contains(dsName)) {
				sqlData += ("".equals(sqlData) ? "" : ",") + "{\"dsName\":\"" + dsName + "\",\"value\":\"1=1\"}";
			}
		}
		result.append(sqlData);
		result.append("]}");
		return result.toString();
	}
	private Object organQueryoffLine(String string,NodeList docChildNode) {
		String macrStr="";
		if ("macro".equals(string)) {
			//遍历获取宏参数数组
			Iterator<String> mDataSet =mdataSetList.iterator();
			while (mDataSet.hasNext()) {
				String dataName = mDataSet.next();
				String[] Mdset = dataName.split("\\.");
				macrStr=macrStr+"{\"name\":\""+Mdset[1]+"\",\"value\":\"";
				macrStr=macrStr+cyclControloffLine(string,dataName,docChildNode);
			}
		}else if ("sql".equals(string)){
			Iterator<String> sDataSet = sdataSetList.iterator();
			while (sDataSet.hasNext()) {
				String dataName = sDataSet.next();
				macrStr=macrStr+"{\"dsName\":\""+dataName+"\",\"value\":\"";
				macrStr=macrStr+cyclControloffLine(string,dataName,docChildNode);
			}
		}
		return macrStr.substring(0, macrStr.length()-1);
	}

	//换离线
	private String cyclControloffLine(String fType,String dataSet,NodeList docChildNode){
		String result="";
		
		for (int i = 0; i < docChildNode.getLength(); i++) {
			Node item = docChildNode.item(i);

			NamedNodeMap attributes = item.getAttributes();
			String filterType = attributes.getNamedItem("filterType").getNodeValue();
			String dataSetName = attributes.getNamedItem("datasetName").getNodeValue();
			int type = Integer.parseInt(attributes.getNamedItem("dataType").getNodeValue());
			if (dataSetName.equals(dataSet) && filterType.equals(fType)) {
				//左括号个数
				int k=0;
				int leftBrace = Integer.parseInt(attributes.getNamedItem("leftBrace").getNodeValue());
				while (k<leftBrace) {
					result=result+"(";
					k++;
				}
				
				String value1 = attributes.getNamedItem("value").getNodeValue();//value 会变，对bool真实值进行保存
				String value2="";
				//for bool and list
				if ("bool".equals(item.getNodeName())||(!"".equals(value1)||!"".equals(value1.replace("-_-", "")))) {
					//使用取值
					String fileName = attributes.getNamedItem("name").getNodeValue();
					int compare = Integer.parseInt(attributes.getNamedItem("compare").getNodeValue());
					
				  if (11<=compare&&compare<=14) {
					if (!"".equals(value1.replace("-_-", ""))) {
						String[] values = value1.split("-_-");
						value1=values[0];
						value2=values[1];
					}
				  }else {
					value2=value1;
				}
					
				if ("bool".equals(item.getNodeName())) {
					//获取数据
					String data = new String(Base64Util.decode(attributes.getNamedItem("editConfig").getNodeValue()));
					JSONObject config=null;
					try {
						config = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
						GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					}
					value1=config.optString("off");
					value2=value1;
				}
				//得到实际值value1，value2
				if (!"".equals(value1)) {
					if ("list".equalsIgnoreCase(item.getNodeName())) {
						String listData = new String(Base64Util.decode(attributes.getNamedItem("editConfig").getNodeValue()));
						
					}else if ("dropds".equalsIgnoreCase(item.getNodeName())) {
						String dropData = new String(Base64Util.decode(attributes.getNamedItem("data").getNodeValue()));
					}
					value1=processValue(type,compare,value1);
				}
				if (!"".equals(value2)) {
					if ("list".equalsIgnoreCase(item.getNodeName())) {
						String listData = new String(Base64Util.decode(attributes.getNamedItem("editConfig").getNodeValue()));
						
					}else if ("dropds".equalsIgnoreCase(item.getNodeName())) {
						String dropData = new String(Base64Util.decode(attributes.getNamedItem("data").getNodeValue()));
					}
					value2=processValue(type,compare,value2);
				}
				
				String fieldsValueStr;
				if ("bool".equals(item.getNodeName())) {
					if (11<=compare&&compare<=14) {
						   fieldsValueStr = "1=1";
						}else {
							fieldsValueStr = getCompareValue(fileName, compare, value1, value2);
					}
				}else {
				    fieldsValueStr = getCompareValue(fileName, compare, value1, value2);					
				}
				
				String similarFields = attributes.getNamedItem("similarFields").getNodeValue();
				
				if (!"".equals(value1)&&!"".equals(similarFields)) {
					if ("1=1".equals(fieldsValueStr)&&"bool".equals(item.getNodeName())) {
					}else {
						fieldsValueStr="("+fieldsValueStr;
						String[] simFileds = similarFields.split(",");
						for (int j = 0; j < simFileds.length; j++) {
							fieldsValueStr = fieldsValueStr
									+ " or "
									+ getCompareValue(simFileds[j], compare,
											value1, value2);
						}
						fieldsValueStr=fieldsValueStr+" )";
					}
				}
				result = result +fieldsValueStr;
				}else {
					//无取值时条件恒真
					result=result+"1=1";
				}
				
				//右括号个数
				k=0;
				int rightBrace = Integer.parseInt(attributes.getNamedItem("rightBrace").getNodeValue());
				while (k<rightBrace) {
					result=result+")";
					k++;
				}
				
				//拼接and,or
				int logic = Integer.parseInt(attributes.getNamedItem("logic").getNodeValue());
				if (logic == 0) {
					result = result + " and ";
				} else {
					result = result + " or ";
				}
			}
		}
		if(result.endsWith("and ")){
			int index = result.lastIndexOf(" and ");
			result=result.substring(0,index);
		}else if(result.endsWith("or ")){
			int index = result.lastIndexOf(" or ");
			result=result.substring(0,index);
		}
		result=result+"\"},";
		return result;
	}
	
	private static Object getArgDataoffLine(NodeList docChildNode) {
		String argRes="";
		for (int j = 0; j < docChildNode.getLength(); j++) {
			Node item = docChildNode.item(j);//一行

			NamedNodeMap attributes = item.getAttributes();
			String filterType = attributes.getNamedItem("filterType").getNodeValue();
			if ("args".equals(filterType)) {
				argRes=argRes+attributes.getNamedItem("name").getNodeValue()+"="+attributes.getNamedItem("value").getNodeValue().replace("\\", "\\\\").replace("\"", "\\\"")+";";
			}
		}
		return argRes.substring(0, argRes.length()-1);
	}
	private NodeList docXml(String xmlData) {
		String s="<document>"+xmlData+"</document>";
		NodeList childNodes = null;
	     try{
	     ByteArrayInputStream bytes = new ByteArrayInputStream(s.getBytes());
	     DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	     DocumentBuilder builder = factory.newDocumentBuilder();
	     Document doc = builder.parse(bytes);       
	     childNodes = doc.getChildNodes();
		
	     }catch (Exception e) {
	    	 e.printStackTrace();
	    	 GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
		return childNodes;
	}
	
//处理组sql以及暂存参数不同点,value
public String  processValue(int type,int compare,String value) {
	String rlt = "";
	if (type == 8) {
		rlt = "'" + value + "'";
	} else if (type == 9 || type == 10 || type == 11) {
		if (value.contains(",")) {// 多个值
			String[] arr = value.split(",");
			for (int i = 0; i < arr.length; i++) {
				if (i == 0) {
					rlt += "'" + arr[i] + "'";
				} else {
					rlt += ",";
					rlt += "'" + arr[i] + "'";
				}
			}
		} else {
			rlt = "'" + value + "'";
		}
	} else {
		rlt = value;
	}
	return rlt;
}

	// 处理下拉框是否多选,转换compare中文为标识sql；对value做模糊匹配
	public String getCompareValue(String name, int compare, String value1,
			String value2) {
		String result = name;
		if ("".equals(value1) || "".equals(value2)) {
			result = "1=1";
		} else {
			switch (compare) {
			case 1:// 等于
				if (value1.contains(",")) {
					result += " in (" + value1 + ")";
				} else {
					result += "=" + value1;
				}
				break;
			case 2:// 不等于
				if (value1.contains(",")) {
					result += " not in (" + value1 + ")";
				} else {
					result += "<>" + value1;
				}
				break;
			case 3:// 大于
				result += ">" + value1;
				break;
			case 4:// 大于等于
				result += ">=" + value1;
				break;
			case 5:// 小于
				result += "<" + value1;
				break;
			case 6:// 小于等于
				result += "<=" + value1;
				break;
			case 7:// 为空
				result += " is null";
				break;
			case 8:// 不为空
				result += " is not null";
				break;
			case 9:// 模糊
				result += " like " + "'%" + filterStr(value1) + "%'";
				break;
			case 10:// 补模糊
				result += " not like " + "'%" +  filterStr(value1) + "%'";
				break;
			case 11:// 区间
				result += ">" + value1 + " and " + name + "<" + value2;

				break;
			case 12:// 区间2
				result += ">=" + value1 + " and " + name + "<=" + value2;
				break;
			case 13:// 补区间
				result += "<" + value1 + " or " + name + ">" + value2;
				result = "(" + result + ")";
				break;
			case 14:// 补区间1
				result += "<=" + value1 + " or " + name + ">=" + value2;
				result = "(" + result + ")";
				break;
			case 15:// in
				result += " in (" + value1 + ")";
				break;
			case 16:// not in
				result += " not in (" + value1 + ")";
				break;
			}
		}

		return result;
	}
	//去除字符串首尾的单引号
	public String filterStr(String s) {
		if (s.charAt(0) == '\'') {
			s = s.substring(1);
		}
		int length = s.length() - 1;
		char last = s.charAt(length);
		if (last == '\'') {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
	
	//换json
	public String getQueryViewJson(List<List<QueryViewFilter>> queryList,Map<QueryViewFilter, SpecialSwitchView> boolMap) {
		StringBuffer result=new StringBuffer("{\"args\":\"");
		if (fTypeList.contains("args")) {
			result.append(getArgData(queryList));
		}
			result.append("\",\"macros\":[");
		if (fTypeList.contains("macro")) {
			result.append(organQuery("macro",queryList,boolMap));
		} 
		result.append("],\"sql\":[");
		if (fTypeList.contains("sql")) {
			result.append(organQuery("sql",queryList,boolMap));
		}
		result.append("]}");
		return result.toString();
	}

	private String getArgData(List<List<QueryViewFilter>> queryList) {
		String argRes="";
		for (int i = 0; i < queryList.size(); i++) {
			List<QueryViewFilter> queryItem = queryList.get(i);
			if ("args".equals(queryItem.get(0).getFilterType())) {
				QueryViewFilter viewFilter = queryItem.get(0);
				String text = viewFilter.getRealValue();
				if (viewFilter.getDataType()==8) {
					text="'"+text+"'";
				}
				if (text != null)
					text = text.replace("\\", "\\\\").replace("\"", "\\\"");
				argRes=argRes+viewFilter.getName()+"="+text+";";
			}
		}
		return argRes.substring(0, argRes.length()-1);
	}
	private String organQuery(String string, List<List<QueryViewFilter>> queryList,Map<QueryViewFilter, SpecialSwitchView> boolMap) {
		String macrStr="";
		if ("macro".equals(string)) {
			//遍历获取宏参数数组
			Iterator<String> mDataSet =mdataSetList.iterator();
			while (mDataSet.hasNext()) {
				String dataName = mDataSet.next();
				String[] Mdset = dataName.split("\\.");
				macrStr=macrStr+"{\"name\":\""+Mdset[1]+"\",\"value\":\"";
				macrStr=macrStr+cyclControl(string, dataName, queryList, boolMap);
			}
		}else if ("sql".equals(string)){
			Iterator<String> sDataSet = sdataSetList.iterator();
			while (sDataSet.hasNext()) {
				String dataName = sDataSet.next();
				macrStr=macrStr+"{\"dsName\":\""+dataName+"\",\"value\":\"";
				macrStr=macrStr+cyclControl(string, dataName, queryList, boolMap);
			}
		}
		return macrStr.substring(0, macrStr.length()-1);
	}

	private String cyclControl(String fType,String dataSet,List<List<QueryViewFilter>> queryList, Map<QueryViewFilter, SpecialSwitchView> boolMap) {
		String result="";
		for (int i = 0; i < queryList.size(); i++) {
			List<QueryViewFilter> queryItem = queryList.get(i);
			QueryViewFilter firstEditText = queryItem.get(0);
			String filterType = firstEditText.getFilterType();
			String dataSetName = firstEditText.getDatasetName();
			int type = firstEditText.getDataType();
			if (dataSetName.equals(dataSet)&&filterType.equals(fType)) {
				//左括号个数
				int k=0;
				int leftBrace = firstEditText.getLeftBrace();
				while (k<leftBrace) {
					result=result+"(";
					k++;
				}
				//比较符
				int compare = firstEditText.getCompare();
				if ("bool".equals(firstEditText.getType())) {
					SpecialSwitchView switchView = boolMap.get(firstEditText);
					String data = new String(Base64Util.decode(firstEditText.getEditConfig()));
					JSONObject config=null;
					try {
						config = new JSONObject(data);
						
					} catch (JSONException e) {
						e.printStackTrace();
						GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
					}
					firstEditText.setRealValue(switchView.getVal()+"");
				}
				//value
				String name = firstEditText.getName();
				String value1 = firstEditText.getRealValue();
				if ("input".equals(firstEditText.getType())) {
					value1 = firstEditText.getText().toString();	
				}
				if (!"".equals(value1)) {
					value1=processValue(type,compare,value1);
				}
				String value2 = value1;
				
				//处理区间及多值问题
				if (11<=compare&&compare<=14) {
					
					value2 = queryItem.get(1).getRealValue();
					if ("input".equals(firstEditText.getType())) {
						value1 = queryItem.get(1).getText().toString();
						
					}
					if (!"".equals(value2)) {
						
						value2=processValue(type,compare,value2);
					}
				}
				String fieldsValueStr;
				if ("bool".equals(firstEditText.getType())) {
					if (11<=compare&&compare<=14) {
					   fieldsValueStr = "1=1";
					}else {
						fieldsValueStr = getCompareValue(name, compare, value1, value2);
				}
				}else {
				    fieldsValueStr = getCompareValue(name, compare, value1, value2);					
				}

				//添加相似字段
				String similarFields = firstEditText.getSimilarFields();
				if (!"".equals(value1)&&!"".equals(similarFields)) {
					if ("1=1".equals(fieldsValueStr)&&"bool".equals(firstEditText.getType())) {
					}else {
						fieldsValueStr="("+fieldsValueStr;
						String[] simFileds = similarFields.split(",");
						for (int j = 0; j < simFileds.length; j++) {
							fieldsValueStr = fieldsValueStr
									+ " or "
									+ getCompareValue(simFileds[j], compare,
											value1, value2);
						}
						fieldsValueStr=fieldsValueStr+" )";
					}
				}
				result = result +fieldsValueStr;
				
				//右括号个数
				k=0;
				int rightBrace = firstEditText.getRightBrace();
				while (k<rightBrace) {
					result=result+")";
					k++;
				}
				
				//拼接and,or
				int logic = firstEditText.getLogic();
				if (logic == 0) {
					result = result + " and ";
				} else {
					result = result + " or ";
				}
			}
		}
		if(result.endsWith("and ")){
			int index = result.lastIndexOf(" and ");
			result=result.substring(0,index);
		}else if(result.endsWith("or ")){
			int index = result.lastIndexOf(" or ");
			result=result.substring(0,index);
		}
		result=result+"\"},";
		return result;
	}
	
}
