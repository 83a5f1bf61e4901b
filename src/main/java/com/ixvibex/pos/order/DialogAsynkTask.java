/*
 * Base for background tasks that show an indeterminate ProgressDialog while they run. The shown
 * subclasses call init in their constructors, which remembers the activity, pins the screen to its
 * current orientation when Static.Configs.orientation is 0, and shows the dialog. terminate later
 * cancels the dialog and, under the same setting, releases the orientation, so the screen cannot
 * rotate while the dialog is up.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Surface;

import com.ixvibex.pos.utils.Static;

public  abstract class DialogAsynkTask extends AsyncTask<Void, Void, Void> {

    protected ProgressDialog progressDialog;

    /**
     * Stays null when init gets a null activity; then no dialog is shown and the orientation is
     * never touched.
     */
    Activity myActivity = null;
    /**
     * Turns the current orientation and display rotation into a fixed requested orientation. In
     * portrait, rotation 0 or 270 gives PORTRAIT and 90 or 180 gives REVERSE_PORTRAIT. Otherwise,
     * 0 or 90 gives LANDSCAPE and 180 or 270 gives REVERSE_LANDSCAPE. Below Gingerbread the
     * rotation stays 0.
     */
    void lockScreenOrientation(Activity a) {
        int currentOrientation = a.getResources().getConfiguration().orientation;
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            rotation = a.getWindowManager().getDefaultDisplay().getRotation();
        }
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
    }
    void unlockScreenOrientation(Activity a) {
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected void init(Activity activity, String title, String message) {
        if (activity == null) return;
        myActivity = activity;
        if (Static.Configs.orientation == 0) {
            lockScreenOrientation(myActivity);
        }
        progressDialog = ProgressDialog.show(myActivity, // context
                title, // title
                message, // message
                true);                /* indeterminate */
    }

    /**
     * Exceptions from cancel are printed and swallowed, so the orientation is still released
     * afterwards.
     */
    protected void terminate() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e){
            e.printStackTrace();
        }
        if (myActivity != null && Static.Configs.orientation == 0)
            unlockScreenOrientation(myActivity);
    }

    /**
     * Unlike terminate, this releases the orientation whatever Static.Configs.orientation says.
     */
    public void unlockScreen() {
        if(myActivity != null)
            unlockScreenOrientation(myActivity);
    }

}
