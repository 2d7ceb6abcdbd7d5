/*
 * Declares an activity that adds nothing to the platform Activity class.
 */
package com.altalix.baoxianbijia.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity{

}
