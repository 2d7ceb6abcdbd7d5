/*
 * Static helpers the pages share: a short toast, a check that an activity can still take UI work,
 * and opening the account page.
 */
package com.altalix.baoxianbijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class GlobalUtil {

    public static void shortToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isActivityExist(Activity activity){
        // False for a null, finishing or destroyed activity, so async callbacks that arrive late
        // can skip UI work.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void openAccountCenter(Context context){
        // No new-task flag is set, so the context should be an Activity.
        context.startActivity(new Intent(context, PageAccountCenter.class));
    }
}
