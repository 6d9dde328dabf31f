/*
 * Stand-in for the FusionCharts chart library (a renderer that can't be had here), with only what the
 * app's chart pages call: new FusionCharts(swf, id, w, h, ...), setXMLData(xml) and render(divId).
 * It draws the chart XML's <set label value> as bars; the swf names the chart kind and is not read.
 */
function FusionCharts(swf, id, w, h) {
	this.w = w;
	this.h = h;
}
FusionCharts.prototype.setXMLData = function(xml) {
	this.sets = new DOMParser().parseFromString(xml, "text/xml").getElementsByTagName("set");
};
FusionCharts.prototype.render = function(divId) {
	var max = 1, html = "", i, room = this.h - 20, slot = this.w / Math.max(1, this.sets.length);
	for (i = 0; i < this.sets.length; i++) {
		max = Math.max(max, parseFloat(this.sets[i].getAttribute("value")));
	}
	for (i = 0; i < this.sets.length; i++) {
		var bar = room * parseFloat(this.sets[i].getAttribute("value")) / max, x = i * slot + slot / 6;
		html += '<div style="position:absolute;left:' + x + 'px;top:' + (room - bar) + 'px;width:' + (slot * 2 / 3)
				+ 'px;height:' + bar + 'px;background:#3D8BFF"></div><div style="position:absolute;left:' + x + 'px;top:'
				+ room + 'px;font-size:11px">' + this.sets[i].getAttribute("label") + '</div>';
	}
	var div = document.getElementById(divId);
	div.style.position = "relative";
	div.style.height = this.h + "px";
	div.innerHTML = html;
};
