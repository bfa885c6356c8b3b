/*
 * Static fields shared between screens, which the menu sets before starting them.
 */
package com.priritro.line.sticker;

import android.graphics.Bitmap;

public class globalC {
	public static boolean imgFlg;
	public static StringBuilder WriStr;
	public static int advindex;
	public static int Mode;
	public static int bgmode;
	public static Bitmap bitmap;
}
