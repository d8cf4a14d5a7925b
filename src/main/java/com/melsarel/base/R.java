package com.melsarel.base;

public final class R {

    private R() {
    }
}
