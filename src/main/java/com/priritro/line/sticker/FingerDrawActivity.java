/*
 * An empty screen that the menu's canvas draw button starts.
 */
package com.priritro.line.sticker;

import android.app.Activity;

public class FingerDrawActivity extends Activity {
}
