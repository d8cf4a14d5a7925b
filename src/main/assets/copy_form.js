(function () {
    var e = document.activeElement;
    var s = '';
    if (e && (e.tagName == 'INPUT' || e.tagName == 'TEXTAREA')) {
        s = e.value.substring(e.selectionStart, e.selectionEnd) || e.value;
    } else {
        s = String(window.getSelection());
    }
    if (s) {
        Android.copy(s);
    }
})();
