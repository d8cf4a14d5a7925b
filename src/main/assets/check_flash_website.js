(function () {
    var list = document.querySelectorAll('embed,object');
    for (var i = 0; i < list.length; i++) {
        var t = (list[i].getAttribute('type') || '') + (list[i].getAttribute('src') || '') + (list[i].getAttribute('data') || '');
        if (/shockwave-flash|\.swf/i.test(t)) {
            Android.flashWebSiteObserved(document.title, location.href);
            return;
        }
    }
})();
