// Shared by the app's html pages (assets html/).
// $(selector).show() / .hide() / .css(name, value) / .html(text): the calls the app injects into pages.
function $(selector) {
	var els = document.querySelectorAll(selector);
	var all = {};
	function each(f) { for (var i = 0; i < els.length; i++) f(els[i]); return all; }
	all.show = function () { return each(function (e) { e.style.display = 'block'; }); };
	all.hide = function () { return each(function (e) { e.style.display = 'none'; }); };
	all.css = function (name, value) { return each(function (e) { e.style.setProperty(name, value); }); };
	all.html = function (html) { return each(function (e) { e.innerHTML = html; }); };
	return all;
}

// What retrieve() hands to the app (EPWebView JSListener.RetrieveData): {"urn": ..., ...}
var epData = {};

// The webview action to send: urn:norbera:all:webview:action:<type>
function settype(type) {
	epData = { urn: 'urn:norbera:all:webview:action:' + type };
}

// Sends epData to the app; the return value tells a link whether to follow its href.
function retrieve(follow) {
	if (epData.urn && window.JSListener) {
		JSListener.RetrieveData(JSON.stringify(epData));
	}
	return follow === true || follow === 'true';
}
