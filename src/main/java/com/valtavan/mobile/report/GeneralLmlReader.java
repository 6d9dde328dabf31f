package com.valtavan.mobile.report;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.valtavan.mobile.util.GeeznLog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类型处理逻辑：将查询条件的XML解析为输入控件
 */
public class GeneralLmlReader {

	public void parseXml(String xmlData, Activity ctx, Set<String> fTypeList,
			Set<String> mdataSetList, Set<String> sdataSetList,
			List<GeneralEditText> listmodle) {
		xmlData = "<document>" + xmlData + "</document>";
		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(xmlData
					.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(bytes);
			NodeList nodes = doc.getChildNodes();
			String filterType = "";
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				NodeList nodeinfo = node.getChildNodes();
				for (int j = 0; j < nodeinfo.getLength(); j++) {
					Node childNode = nodeinfo.item(j);
					GeneralEditText generalQueryModle = new GeneralEditText(ctx);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					generalQueryModle.setLayoutParams(lp);
					generalQueryModle.setType(childNode.getNodeName());
					NamedNodeMap node_attr = childNode.getAttributes();
					for (int k = 0; k < node_attr.getLength(); k++) {
						Node attr_node = node_attr.item(k);
						String nodeName = attr_node.getNodeName();
						if (nodeName.equals("x")) {
							generalQueryModle.setX(Integer.parseInt(attr_node
									.getNodeValue()));
						} else if (nodeName.equals("y")) {
							generalQueryModle.setY(Integer.parseInt(attr_node
									.getNodeValue()));
						} else if (nodeName.equals("w")) {
							generalQueryModle.setW(Integer.parseInt(attr_node
									.getNodeValue()));
						} else if (nodeName.equals("h")) {
							generalQueryModle.setH(Integer.parseInt(attr_node
									.getNodeValue()));
						} else if (nodeName.equals("filterType")) {
							filterType = attr_node.getNodeValue();
							fTypeList.add(filterType);
							generalQueryModle.setFilterType(attr_node
									.getNodeValue());
						} else if (nodeName.equals("datasetName")) {
							if ("macro".equals(filterType)) {
								mdataSetList.add(attr_node.getNodeValue());
							} else if ("sql".equals(filterType)) {
								sdataSetList.add(attr_node.getNodeValue());
							}
							generalQueryModle.setDatasetName(attr_node
									.getNodeValue());
						} else if (nodeName.equals("name")) {
							generalQueryModle
									.setName(attr_node.getNodeValue());
						} else if (nodeName.equals("title")) {
							generalQueryModle.setTitle(attr_node.getNodeValue());
						} else if (nodeName.equals("logic")) {
							generalQueryModle.setLogic(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("dataType")) {
							generalQueryModle.setDataType(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("compare")) {
							generalQueryModle.setCompare(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("condition")) {
							generalQueryModle.setCondition(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("leftBrace")) {
							generalQueryModle.setLeftBrace(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("similarFields")) {
							generalQueryModle.setSimilarFields(attr_node
									.getNodeValue());
						} else if (nodeName.equals("rightBrace")) {
							generalQueryModle.setRightBrace(Integer
									.parseInt(attr_node.getNodeValue()));
						} else if (nodeName.equals("value")) {
							generalQueryModle.setValue(attr_node.getNodeValue());
						} else if (nodeName.equals("editConfig")) {
							generalQueryModle.setEditConfig(attr_node
									.getNodeValue());
						}
					}
					listmodle.add(generalQueryModle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GeeznLog.log(GeeznLog.ERROR, Log.getStackTraceString(e));
		}
	}
}
