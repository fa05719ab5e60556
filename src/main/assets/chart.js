// The chart script shared by user_chart_height.html and detail_chart_height.html; each page sets CFG first.
var W = [], H = [], wa = null, ha = null, tgt = null, z0 = 0, z1 = 1e9, sel = -1, armed = true, G = null;
var cv = document.getElementById('c'), ctx = cv.getContext('2d');

function num(v) { v = typeof v === 'string' ? parseFloat(v) : v; return typeof v === 'number' && isFinite(v) ? v : null; }
function val(rows, i, k) { var r = rows[i]; return r ? num(r[k || 1]) : null; }
function count() { return Math.max(W.length, H.length); }
function has(rows) { for (var i = 0; i < rows.length; i++) if (val(rows, i) !== null) return true; return false; }

// Visible index range [s, e] from the row indices given to setDataZoom, at least minSpan slots wide.
function win() {
    var n = count() - 1, s = Math.min(z0, n), e = Math.min(z1, n), m = Math.min(CFG.minSpan, n);
    if (e - s < m) { e = Math.min(n, s + m); s = Math.max(0, e - m); }
    return [s, e];
}

function range(a, rows) {
    if (a && a.max > a.min && a.max < 1e6 && a.min > -1e6) return a;
    var lo = Infinity, hi = -Infinity;
    for (var i = 0; i < rows.length; i++) { var v = val(rows, i); if (v !== null) { lo = Math.min(lo, v); hi = Math.max(hi, v); } }
    if (lo > hi) { lo = 0; hi = 100; }
    return {min: Math.floor(lo - 5), max: Math.ceil(hi + 5), label: a ? a.label : ''};
}

function X(i, se) { return G.l + (se[1] > se[0] ? (i - se[0]) / (se[1] - se[0]) * G.w : G.w / 2); }
function Y(v, r) { return G.t + (1 - (v - r.min) / (r.max - r.min)) * G.h; }

function text(s, x, y, align, color, base) {
    ctx.fillStyle = color; ctx.textAlign = align; ctx.textBaseline = base || 'middle'; ctx.fillText(s, x, y);
}

function fmt(v) { return Math.round(v * 10) / 10 + ''; }

function series(rows, r, color, se, n) {
    ctx.save();
    ctx.beginPath(); ctx.rect(G.l - CFG.dot * 2, G.t - CFG.dot * 2, G.w + CFG.dot * 4, G.h + CFG.dot * 4); ctx.clip();
    ctx.strokeStyle = color; ctx.fillStyle = color; ctx.lineWidth = CFG.line;
    var a = Math.max(0, Math.floor(se[0]) - 1), b = Math.min(n - 1, Math.ceil(se[1]) + 1), up = true, i, v;
    ctx.beginPath();
    for (i = a; i <= b; i++) {
        v = val(rows, i);
        if (v === null) { up = true; continue; }
        if (up) ctx.moveTo(X(i, se), Y(v, r)); else ctx.lineTo(X(i, se), Y(v, r));
        up = false;
    }
    ctx.stroke();
    for (i = a; i <= b; i++) {
        v = val(rows, i);
        if (v === null) continue;
        ctx.beginPath(); ctx.arc(X(i, se), Y(v, r), i === sel ? CFG.dot * 2 : CFG.dot, 0, 7); ctx.fill();
    }
    ctx.restore();
}

function draw() {
    var w = cv.clientWidth, h = cv.clientHeight, d = window.devicePixelRatio || 1;
    if (cv.width !== Math.round(w * d) || cv.height !== Math.round(h * d)) { cv.width = Math.round(w * d); cv.height = Math.round(h * d); }
    ctx.setTransform(d, 0, 0, d, 0, 0);
    ctx.clearRect(0, 0, w, h);
    var f = CFG.font, n = count(), hh = has(H), wr = range(wa, W), hr = range(ha, H), k, y;
    G = {l: f * 3.5, r: hh ? f * 3.5 : f, t: f * 2.2, b: f * 2.4};
    G.w = Math.max(1, w - G.l - G.r); G.h = Math.max(1, h - G.t - G.b);
    ctx.font = f + 'px sans-serif'; ctx.lineWidth = 1;
    for (k = 0; k <= 4; k++) {
        y = G.t + G.h * k / 4;
        ctx.strokeStyle = '#e6e6e6'; ctx.beginPath(); ctx.moveTo(G.l, y); ctx.lineTo(G.l + G.w, y); ctx.stroke();
        text(fmt(wr.max - (wr.max - wr.min) * k / 4), G.l - 4, y, 'right', '#4caf50');
        if (hh) text(fmt(hr.max - (hr.max - hr.min) * k / 4), G.l + G.w + 4, y, 'left', '#2196f3');
    }
    text(wr.label || '', G.l, f, 'left', '#4caf50');
    if (hh) text(hr.label || '', G.l + G.w, f, 'right', '#2196f3');
    if (!n) return;
    var se = win(), step = Math.max(1, Math.ceil((se[1] - se[0] + 1) * f * 3.5 / G.w)), i, x;
    for (i = Math.ceil(se[0]); i <= Math.floor(se[1]); i++) {
        var row = W[i] || H[i];
        if (i % step !== 0 || !row) continue;
        var lb = String(row[0]), hw = ctx.measureText(lb).width / 2 + 2;
        text(lb, Math.max(hw, Math.min(w - hw, X(i, se))), h - f * 1.1, 'center', '#888');
    }
    if (sel >= 0 && sel < n) {
        x = X(sel, se);
        ctx.strokeStyle = '#bbb'; ctx.beginPath(); ctx.moveTo(x, G.t); ctx.lineTo(x, G.t + G.h); ctx.stroke();
    }
    if (tgt !== null && tgt >= wr.min && tgt <= wr.max) {
        y = Y(tgt, wr);
        ctx.strokeStyle = '#ff9800'; ctx.setLineDash([6, 4]);
        ctx.beginPath(); ctx.moveTo(G.l, y); ctx.lineTo(G.l + G.w, y); ctx.stroke(); ctx.setLineDash([]);
        text(fmt(tgt), G.l + G.w - 2, y - 2, 'right', '#ff9800', 'bottom');
    }
    if (hh) series(H, hr, '#2196f3', se, n);
    series(W, wr, '#4caf50', se, n);
}

function showLoading() { document.getElementById('ld').style.display = 'flex'; }
function hideLoading() { document.getElementById('ld').style.display = 'none'; }
function resetData() { W = []; H = []; wa = ha = tgt = null; z0 = 0; z1 = 1e9; sel = -1; armed = true; draw(); }
// Each call puts an earlier period in front of the rows already shown; resetData starts over.
function setWeightData(rows) { W = (rows || []).concat(W); sel = -1; armed = true; draw(); }
function setHeightData(rows) { H = (rows || []).concat(H); draw(); }
function setWeightMinAndMax(min, max, label) { wa = {min: min, max: max, label: label}; draw(); }
function setHeightMinAndMax(min, max, label) { ha = {min: min, max: max, label: label}; draw(); }
function setDataZoom(start, end) {
    z0 = Math.max(0, start); z1 = Math.max(z0, end); draw();
}
function setTarget(t) { tgt = num(t); draw(); }

// Dragging pans the window (when not every row is shown); reaching the first row asks Kotlin for
// older data once per data set.
function pan(dx) {
    var n = count() - 1, se = win();
    if (n < 1 || (se[0] <= 0 && se[1] >= n)) return;
    var p = -dx / G.w * (se[1] - se[0]);
    p = Math.max(-se[0], Math.min(n - se[1], p));
    z0 = se[0] + p; z1 = se[1] + p; draw();
    if (dx > 0 && z0 <= 0 && armed) { armed = false; if (window.Android) Android.scrollToStart(); }
}

// A tap selects the nearest row with a weight and reports weight, height and BMI.
function tap(cx) {
    var se = win(), best = -1, bd = Infinity;
    for (var i = Math.max(0, Math.floor(se[0])); i <= Math.min(count() - 1, Math.ceil(se[1])); i++) {
        if (val(W, i) === null) continue;
        var dd = Math.abs(X(i, se) - cx);
        if (dd < bd) { bd = dd; best = i; }
    }
    if (best < 0 || bd > Math.max(CFG.font * 3, G.w / (se[1] - se[0] + 1))) return;
    sel = best; draw();
    var wt = val(W, best), ht = val(W, best, 2), bmi = val(W, best, 3);
    // Gap rows repeat an earlier weight; take the height and BMI of the nearest row with the same weight.
    for (var j = 1; j < count() && bmi === null; j++) {
        var k = val(W, best - j) === wt && val(W, best - j, 3) !== null ? best - j : best + j;
        if (val(W, k) === wt) { ht = val(W, k, 2); bmi = val(W, k, 3); }
    }
    if (ht === null) ht = val(H, best) || 0;
    if (bmi === null) bmi = ht > 0 ? Math.round(wt / (ht * ht / 10000) * 10) / 10 : 0;
    if (window.Android) Android.itemSelect(wt, Math.round(ht), bmi);
}

var px = null, moved = false;
cv.addEventListener('pointerdown', function (ev) { px = ev.clientX; moved = false;
    try { cv.setPointerCapture(ev.pointerId); } catch (e) {}
});
cv.addEventListener('pointermove', function (ev) {
    if (px === null) return;
    var dx = ev.clientX - px;
    if (!moved && Math.abs(dx) < 6) return;
    moved = true; px = ev.clientX; pan(dx);
});
cv.addEventListener('pointerup', function (ev) { if (px !== null && !moved) tap(ev.clientX); px = null; });
cv.addEventListener('pointercancel', function () { px = null; });
window.addEventListener('resize', draw);
window.addEventListener('load', function () {
    draw();
    if (window.Android) Android.loadSuccess();
});
