package com.garralia.txtw.entity;

/**
 * 长按命中结果，与内核无关：type 取 WebView.HitTestResult 的类型值。
 */
public class HitTestResult {

    private final String extra;
    private final int type;

    public HitTestResult(String extra, int type) {
        this.extra = extra;
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HitTestResult{type=" + type + ", extra=" + extra + "}";
    }
}
