/*
 * An empty screen that the menu's photo doodle and album buttons start.
 */
package com.priritro.line.sticker;

import android.app.Activity;

public class AlbumActivity extends Activity {
}
