/*
 * Stand-in chart script (no served package gives it, and its Flash movies need a plug-in that can't
 * be had): FusionCharts(swf, id, w, h) takes the chart XML by setXMLData and render(divId) draws its
 * <set label value> entries as columns of inline SVG, whatever the swf names.
 */
function FusionCharts(swf, id, w, h) {
	this.w = Number(w) || 300;
	this.h = Number(h) || 200;
	this.xml = '';
}
FusionCharts.prototype.setXMLData = function(xml) {
	this.xml = xml;
};
FusionCharts.prototype.render = function(divId) {
	var sets = this.xml.match(/<set\s[^>]*>/g) || [], max = 1, values = [], labels = [], i;
	for (i = 0; i < sets.length; i++) {
		var value = /value="([^"]*)"/.exec(sets[i]), label = /label="([^"]*)"/.exec(sets[i]);
		values.push(value ? Number(value[1]) : 0);
		labels.push(label ? label[1] : '');
		max = Math.max(max, values[i]);
	}
	var slot = this.w / Math.max(1, values.length), room = this.h - 20;
	var svg = '<svg xmlns="http://www.w3.org/2000/svg" width="' + this.w + '" height="' + this.h + '">';
	for (i = 0; i < values.length; i++) {
		var bar = room * values[i] / max;
		svg += '<rect x="' + (i * slot + slot / 6) + '" y="' + (room - bar) + '" width="' + (slot * 2 / 3) + '" height="'
				+ bar + '" fill="#3D8BFF"/><text x="' + (i * slot + slot / 6) + '" y="' + (this.h - 6) + '" font-size="11">'
				+ labels[i] + '</text>';
	}
	document.getElementById(divId).innerHTML = svg + '</svg>';
};
