function pasteContent(str) {
    var e = document.activeElement;
    if (!e || !(e.tagName == 'INPUT' || e.tagName == 'TEXTAREA')) {
        return;
    }
    var v = e.value;
    var start = e.selectionStart;
    e.value = v.substring(0, start) + str + v.substring(e.selectionEnd);
    e.selectionStart = e.selectionEnd = start + str.length;
}
