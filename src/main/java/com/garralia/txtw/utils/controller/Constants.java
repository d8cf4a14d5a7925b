package com.garralia.txtw.utils.controller;

/**
 * Values shared by the older screens.
 */
public class Constants {

    /** Height of the first full-window screenshot, 0 until Global.takeScreenShot has taken one. */
    public static int DEFAULT_HEIGTH = 0;
}
