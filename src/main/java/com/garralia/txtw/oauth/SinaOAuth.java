package com.garralia.txtw.oauth;

/** 新浪OAuth */
public class SinaOAuth {
}
