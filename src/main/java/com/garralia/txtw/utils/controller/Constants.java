package com.garralia.txtw.utils.controller;

/**
 * Values shared by the older screens.
 */
public class Constants {

	/** Height of the first full-page screenshot (Global.takeScreenShot); 0 until one is taken. */
	public static int DEFAULT_HEIGTH = 0;
}
