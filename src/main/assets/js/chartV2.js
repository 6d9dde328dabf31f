/*
 * Stand-in chart script (no served package gives the report server's chart scripts): the chart class
 * that a report's "graph" cell names as jsClassName. ColumnChart takes config {title} and data
 * [{label, value}] and shows them as columns (drawColumns, chartCommon.js).
 */
function ColumnChart() {
	this.config = {};
	this.data = [];
}
ColumnChart.prototype.setConfig = function(config) {
	this.config = config || {};
};
ColumnChart.prototype.setData = function(data) {
	this.data = data || [];
};
ColumnChart.prototype.show = function(divName) {
	var labels = [], values = [];
	for (var i = 0; i < this.data.length; i++) {
		labels.push(this.data[i].label);
		values.push(Number(this.data[i].value));
	}
	drawColumns(document.getElementById(divName), this.config.title, labels, values);
};
