/*
 * Immutable pair of a hit type and its extra string, both fixed in the constructor; toString
 * prints the two together.
 */
package com.garralia.txtw.entity;

/**
 * 长按命中结果，与内核无关（X5与系统WebView的HitTestResult都转成此类）
 */
public class HitTestResult {

    private String extra;

    private int type;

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
        return "type=" + type + ", extra=" + extra;
    }
}
