// Shared by the pages. The Java side calls locale(key, value) with the string resource named key.
var MEMBERS = 'http://members.service.example';

function locale(key, value) {
    var el = document.getElementById(key);
    if (el) el.textContent = value;
}

// Asks the bridge for the text of each element with class "l", by its id.
function localize(api) {
    var els = document.querySelectorAll('.l');
    for (var i = 0; i < els.length; i++) api.locale(els[i].id);
}

function param(name) {
    return new URLSearchParams(location.search).get(name);
}

// Asks the members service; the answer is JSON with status 1 on success.
function ask(path, form) {
    var opts = { credentials: 'include' };
    if (form) { opts.method = 'POST'; opts.body = new URLSearchParams(form); }
    return fetch(MEMBERS + path, opts).then(function (r) { return r.json(); });
}
