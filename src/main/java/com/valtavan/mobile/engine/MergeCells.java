/*
 * Merges report cells that span rows or columns into single cells whose size entries are the sums
 * of their parts. merge splits the input by its cs and rs spans and groups each part by position
 * and span. It then adds up location[2] for row spans or location[3] for column spans and keeps
 * only the first cell of each run. The lists are fields, so a second merge call adds to the
 * results of the first.
 */
package com.valtavan.mobile.engine;

import com.valtavan.mobile.style.ReportStyle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MergeCells {

	List<ReportStyle> reportList;
	List<ReportStyle> rpList = new ArrayList<ReportStyle>();
	List<ReportStyle> cpList = new ArrayList<ReportStyle>();
	List<ReportStyle> rpcpList = new ArrayList<ReportStyle>();
	List<ReportStyle> MergedCells = new ArrayList<ReportStyle>();

	public MergeCells(List<ReportStyle> reportList) {
		this.reportList = reportList;
	}

	public List<ReportStyle> merge() {
		for (int i = 0; i < reportList.size(); i++) {
			// Cells spanning several columns in one row go to rpList, and cells spanning several
			// rows in one column go to cpList. The rest, including single cells and cells spanning
			// both ways, go to rpcpList.
			if (reportList.get(i).getCs() > 1 && reportList.get(i).getRs() == 1) {
				rpList.add(reportList.get(i));
			} else if (reportList.get(i).getRs() > 1
					&& reportList.get(i).getCs() == 1) {
				cpList.add(reportList.get(i));
			} else {
				rpcpList.add(reportList.get(i));
			}
		}
		MergedCells.addAll(rowMerge(rpList));
		MergedCells.addAll(colMerge(cpList));
		MergedCells.addAll(rowcolMerge(rpcpList));
		return MergedCells;
	}

	/**
	 * 行合并
	 * 
	 * @param rpList
	 * @return
	 */
	public List<ReportStyle> rowMerge(List<ReportStyle> rpList) {
		List<ReportStyle> rowLsit = new ArrayList<ReportStyle>();
		while (rpList.size() > 0) {
			int tempRp = rpList.get(0).getRp();
			int tempCs = rpList.get(0).getCs();
			List<ReportStyle> rsList = new ArrayList<ReportStyle>();
			// Runs backwards so that remove(i) only shifts entries already visited. Each pass
			// takes out every cell matching the first cell's rp and cs, so the outer loop ends
			// when rpList is empty.
			for (int i = rpList.size() - 1; i >= 0; i--) {
				if (rpList.get(i).getRp() == tempRp
						&& rpList.get(i).getCs() == tempCs) {
					rsList.add(rpList.get(i));
					rpList.remove(i);
				}
			}
			rowLsit.addAll(rowPositionMerge(rsList));
		}
		return rowLsit;
	}

	/**
	 * 列合并
	 * 
	 * @param cpList
	 * @return
	 */
	public List<ReportStyle> colMerge(List<ReportStyle> cpList) {
		List<ReportStyle> colList = new ArrayList<ReportStyle>();
		while (cpList.size() > 0) {
			int tempCp = cpList.get(0).getCp();
			int tempRs = cpList.get(0).getRs();
			List<ReportStyle> clList = new ArrayList<ReportStyle>();
			for (int i = cpList.size() - 1; i >= 0; i--) {
				if (cpList.get(i).getCp() == tempCp
						&& cpList.get(i).getRs() == tempRs) {
					clList.add(cpList.get(i));
					cpList.remove(i);
				}
			}
			colList.addAll(colPositionMerge(clList));
		}
		return colList;
	}

	/**
	 * 行列合并
	 * 
	 * @return
	 */
	public List<ReportStyle> rowcolMerge(List<ReportStyle> rpcpList) {

		// Row grouping runs first and its output is then grouped by column. A cell with cs and rs
		// of 1 leaves each stage with its own size unchanged.
		return colMerge(rowMerge(rpcpList));
	}

	/**
	 * 将已进行行合并的单元格行位置调整
	 * 
	 * @param rpList
	 * @return
	 */
	public List<ReportStyle> rowPositionMerge(List<ReportStyle> rpList) {

		List<ReportStyle> rowPosList = new ArrayList<ReportStyle>();
		int w = 0;

		// 所有单元格合并为一个
		if (rpList.get(0).getCs() == rpList.size()) {
			// When cs equals the group size, the whole group is one run: the cell with the lowest
			// cp is kept and its location[2] becomes the sum. Cells are keyed by cp as a string,
			// so two cells sharing a cp keep only the later one.
			int[] rpArray = new int[rpList.size()];
			Hashtable<String, ReportStyle> rpTable = new Hashtable<String, ReportStyle>();
			for (int i = 0; i < rpList.size(); i++) {
				rpArray[i] = rpList.get(i).getCp();
				rpTable.put(rpList.get(i).getCp() + "", rpList.get(i));
			}
			rpArray = sort(rpArray);
			for (int i = 0; i < rpArray.length; i++) {
				w += rpTable.get(rpArray[i] + "").getLocation()[2];
			}
			int[] location = rpTable.get(rpArray[0] + "").getLocation();
			location[2] = w;
			ReportStyle rs = rpTable.get(rpArray[0] + "");
			rs.setLocation(location);
			rowPosList.add(rs);
		} else {
			int[] rpArray = new int[rpList.size()];
			Hashtable<String, ReportStyle> rpTable = new Hashtable<String, ReportStyle>();
			for (int i = 0; i < rpList.size(); i++) {
				rpArray[i] = rpList.get(i).getCp();
				rpTable.put(rpList.get(i).getCp() + "", rpList.get(i));
			}
			rpArray = sort(rpArray);
			// Otherwise the sorted cps are taken in runs of cs cells. With cs 2 and cps 3, 4, 5, 6
			// each having location[2] of 50, cp 3 gets 100, cp 5 gets 100, and only those two
			// cells are returned. The group size must be a multiple of cs, or the inner loop reads
			// past the array and throws ArrayIndexOutOfBoundsException.
			for (int j = 0; j < rpArray.length;) {
				w = 0;
				for (int i = j; i < rpTable.get(rpArray[j] + "").getCs() + j; i++) {
					w += rpTable.get(rpArray[i] + "").getLocation()[2];
				}
				int[] location = rpTable.get(rpArray[j] + "").getLocation();
				location[2] = w;
				ReportStyle rs = rpTable.get(rpArray[j] + "");
				rs.setLocation(location);
				rowPosList.add(rs);
				// Advances j by exactly cs, to the first cell of the next run.
				j = j + rpTable.get(rpArray[j] + "").getCs() - 1 + 1;
			}
		}

		return rowPosList;
	}

	/**
	 * 将已进行列合并的单元格列位置调整
	 * 
	 * @param cpList
	 * @return
	 */
	public List<ReportStyle> colPositionMerge(List<ReportStyle> cpList) {

		List<ReportStyle> colPosList = new ArrayList<ReportStyle>();
		int w = 0;

		// 所有单元格合并为一个
		if (cpList.get(0).getRs() == cpList.size()) {
			// Mirrors rowPositionMerge, with rp as the key, rs as the run length and location[3]
			// as the summed entry.
			int[] cpArray = new int[cpList.size()];
			Hashtable<String, ReportStyle> cpTable = new Hashtable<String, ReportStyle>();
			for (int i = 0; i < cpList.size(); i++) {
				cpArray[i] = cpList.get(i).getRp();
				cpTable.put(cpList.get(i).getRp() + "", cpList.get(i));
			}
			cpArray = sort(cpArray);
			for (int i = 0; i < cpArray.length; i++) {
				w += cpTable.get(cpArray[i] + "").getLocation()[3];
			}
			int[] location = cpTable.get(cpArray[0] + "").getLocation();
			location[3] = w;
			ReportStyle rs = cpTable.get(cpArray[0] + "");
			rs.setLocation(location);
			colPosList.add(rs);
		} else {
			int[] cpArray = new int[cpList.size()];
			Hashtable<String, ReportStyle> cpTable = new Hashtable<String, ReportStyle>();
			for (int i = 0; i < cpList.size(); i++) {
				cpArray[i] = cpList.get(i).getRp();
				cpTable.put(cpList.get(i).getRp() + "", cpList.get(i));
			}
			cpArray = sort(cpArray);
			for (int j = 0; j < cpArray.length;) {
				w = 0;
				for (int i = j; i < cpTable.get(cpArray[j] + "").getRs() + j; i++) {
					w += cpTable.get(cpArray[i] + "").getLocation()[3];
				}
				int[] location = cpTable.get(cpArray[j] + "").getLocation();
				location[3] = w;
				ReportStyle rs = cpTable.get(cpArray[j] + "");
				rs.setLocation(location);
				colPosList.add(rs);
				j = j + cpTable.get(cpArray[j] + "").getRs() - 1 + 1;
			}
		}

		return colPosList;
	}

	/**
	 * 对传入的数组进行从小到大排序
	 * 
	 * @param array
	 * @return
	 */
	public int[] sort(int[] array) {
		int temp = 0;
		// An in-place exchange sort in ascending order taking O(n²) steps; the returned array is
		// the same one passed in.
		for (int i = 0; i < array.length; i++) {
			for (int j = i + 1; j < array.length; j++) {
				if (array[i] > array[j]) {
					temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return array;
	}

}
