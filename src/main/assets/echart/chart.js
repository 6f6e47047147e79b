// Plain SVG bar and line charts for the report pages (no chart library, nothing fetched).
// Each page draws into <svg id="chart"> from its own createChart(...).
var W = 360, H = 260, L = 40, R = 10, T = 20, B = 64;

function esc(s) {
  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function txt(x, y, s, extra) {
  return '<text x="' + x + '" y="' + y + '" font-size="10" fill="#333" ' + (extra || '') + '>' + esc(s) + '</text>';
}

// Axes, grid lines with values, and the names under each slot; returns [svg text, slot width, y scale].
function frame(names, values, max) {
  var top = max > 0 ? max : Math.max.apply(null, values.concat([1]));
  var n = Math.max(names.length, 1), w = (W - L - R) / n, h = H - T - B, s = '';
  for (var k = 0; k <= 4; k++) {
    var y = H - B - h * k / 4;
    s += '<line x1="' + L + '" y1="' + y + '" x2="' + (W - R) + '" y2="' + y + '" stroke="#ddd"/>';
    s += txt(L - 4, y + 3, Math.round(top * k / 4 * 10) / 10, 'text-anchor="end"');
  }
  s += '<line x1="' + L + '" y1="' + T + '" x2="' + L + '" y2="' + (H - B) + '" stroke="#888"/>';
  for (var i = 0; i < names.length; i++) {
    var x = L + w * i + w / 2, yb = H - B + 12;
    s += txt(x, yb, names[i], names.length > 6
      ? 'text-anchor="end" transform="rotate(-45 ' + x + ' ' + yb + ')"' : 'text-anchor="middle"');
  }
  return [s, w, h / top];
}

function show(s) {
  document.getElementById('chart').innerHTML = s;
}

// One blue bar per value, its value above it; tips[i] (optional) is shown when the bar is held.
function drawBars(names, values, max, tips) {
  var f = frame(names, values, max), s = f[0], w = f[1];
  for (var i = 0; i < values.length; i++) {
    var v = Number(values[i]) || 0, bh = v * f[2], x = L + w * i + w * 0.15, y = H - B - bh;
    s += '<rect x="' + x + '" y="' + y + '" width="' + (w * 0.7) + '" height="' + bh + '" fill="#1E6FD9">'
      + (tips ? '<title>' + esc(tips[i]) + '</title>' : '') + '</rect>';
    s += txt(x + w * 0.35, y - 3, v, 'text-anchor="middle"');
  }
  show(s);
}

// One point per value joined by a blue line.
function drawLine(names, values) {
  var f = frame(names, values, 0), s = f[0], w = f[1], pts = [];
  for (var i = 0; i < values.length; i++) {
    var v = Number(values[i]) || 0, x = L + w * i + w / 2, y = H - B - v * f[2];
    pts.push(x + ',' + y);
    s += '<circle cx="' + x + '" cy="' + y + '" r="3" fill="#1E6FD9"><title>' + esc(names[i] + '：' + v) + '</title></circle>';
  }
  s += '<polyline points="' + pts.join(' ') + '" fill="none" stroke="#1E6FD9" stroke-width="2"/>';
  show(s);
}
