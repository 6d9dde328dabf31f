/*
 * Stand-in chart script (no served package gives the report server's chart scripts): what the chart
 * classes share. drawColumns puts a column chart, as inline SVG, into the element given.
 */
function drawColumns(div, title, labels, values) {
	var w = div.clientWidth || 300, h = div.clientHeight || 200, max = 1, i;
	for (i = 0; i < values.length; i++) {
		max = Math.max(max, values[i]);
	}
	var slot = w / Math.max(1, values.length), room = h - 40;
	var svg = '<svg xmlns="http://www.w3.org/2000/svg" width="' + w + '" height="' + h + '">'
			+ '<text x="4" y="14" font-size="12">' + (title || '') + '</text>';
	for (i = 0; i < values.length; i++) {
		var bar = room * values[i] / max;
		svg += '<rect x="' + (i * slot + slot / 6) + '" y="' + (h - 20 - bar) + '" width="' + (slot * 2 / 3)
				+ '" height="' + bar + '" fill="#3D8BFF"/>' + '<text x="' + (i * slot + slot / 6) + '" y="' + (h - 6)
				+ '" font-size="11">' + labels[i] + '</text>';
	}
	div.innerHTML = svg + '</svg>';
}
