/*
 * Converts between spreadsheet-style cell names such as "B3" and zero-based row and column
 * indices, in both directions. Each constructor fills in the other representation. positionChange
 * moves the indices without touching the name, so getNameAfterChange must be called to rebuild it.
 */
package com.valtavan.mobile.rowinput;

public class CellLocation {

	/**
	 * 单元格的位置(行、列)
	 */
	private int row = -1, col = -1;
	
	/**
	 * 单元格名称
	 */
	private String name;

	public CellLocation(int rowIndex, int colIndex) {
		row = rowIndex;
		col = colIndex;
		location2Name();
	}

	public CellLocation(String cellName) {
		name = cellName;
		name2Location();
	}

	/**
	 * 通过行列的偏移计算该对象的当前值(行列值) 更新对象的值
	 * 
	 * @param rowOffSet
	 * @param colOffSet
	 */
	public void positionChange(int rowOffSet, int colOffSet) {
		// The name is left stale here, and getName still returns the old name.
		row += rowOffSet;
		col += colOffSet;
	}

	/**
	 * 更新行列值带来的名称的变化
	 * @return
	 */
	public String getNameAfterChange() {
		location2Name();
		return name;
	}
	/**
	 * 根据单元格名称获取行列值
	 */
	private void name2Location() {
		// Letters before the first digit form the column and the rest form the row. A name with no
		// digit leaves rowBeginIndex at -1, and substring then throws.
		int len = name.length();
		int rowBeginIndex = -1;
		for (int i = 0; i < len; i++) {
			char ch = name.charAt(i);
			if (ch >= '0' && ch <= '9') {
				rowBeginIndex = i;
				break;
			}
		}
		row = Integer.parseInt(name.substring(rowBeginIndex)) - 1;
		col = 0;
		// For two letters, "AB7" gives 1*26*1 for A plus 1 for B, so col 27, and row 6.
		for (int i = 0; i < rowBeginIndex; i++) {
			int count = rowBeginIndex - i - 1;
			char ch = name.charAt(i);
			if (i == rowBeginIndex - 1) {
				col += ch - 'A';
			} else {
				int tempCol = (ch - 'A' + 1) * 26 * (count);
				col += tempCol;
			}
		}
	}

	/**
	 * 根据行列值获取单元格名称
	 */
	private void location2Name() {
		String colstr = "";
		// Works one-based and treats remainder 0 as Z: col 51 gives t1 52, remainder 0 adds "Z"
		// and t1 becomes 1, giving "AZ".
		int t1 = col + 1;
		while (t1 > 26) {
			int t2 = t1 % 26;
			t1 = t1 / 26;
			System.out.println(t1 + "==" + t2);
			if (t2 == 0) {
				colstr = String.valueOf('Z') + colstr;
				t1--;
			} else {
				char ch = (char) (t2 + 'A' - 1);
				colstr = String.valueOf(ch) + colstr;
			}
		}
		if (t1 > 0) {
			colstr = (char) (t1 + 'A' - 1) + colstr;
		}
		name = colstr + (row + 1);
	}
	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public String getName() {
		return name;
	}
}
