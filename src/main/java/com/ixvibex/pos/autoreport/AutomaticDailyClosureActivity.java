/*
 * Full-screen countdown screen started for a result: launch passes the remaining seconds, and
 * onCreate reads them (default 30) and updates a label once per second. When the count ends the
 * label hides, and after a further delay of twice the countdown the activity returns RESULT_OK and
 * finishes. Back is ignored and onPause brings the task to the front again, so the screen stays on
 * top until then. dismiss lets other code close the current instance early through a static
 * reference.
 */
package com.ixvibex.pos.autoreport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;

public class AutomaticDailyClosureActivity extends Activity {
    private static final String TIME = "remain_time";
    /**
     * Set in onCreate and cleared only by dismiss; dismiss does nothing when no instance has been
     * created.
     */
    private static AutomaticDailyClosureActivity mInstance;

    private int countTimer = 30;
    private TextView tvTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_automatic_daily_closure);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Missing extra falls back to 30, which matches the field default.
        countTimer = getIntent().getIntExtra(TIME, 30);
        tvTimer = findViewById(R.id.tvTimer);

        countDownTime();
    }

    private void countDownTime() {
        // Seconds become milliseconds as an int, for example 30 gives 30000 ms with ticks every
        // 1000 ms.
        new CountDownTimer(countTimer*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 29500 ms shows as 29.
                tvTimer.setText(String.format(getString(R.string.count_down), millisUntilFinished/1000));
            }

            public void onFinish() {
                tvTimer.setVisibility(View.INVISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                }, countTimer *2*1000);
            }
        }.start();
    }

    public static void launch(Activity activity, int remainTime, int requestCode) {
        Intent intent = new Intent(activity, AutomaticDailyClosureActivity.class);
        intent.putExtra(TIME, remainTime);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void dismiss() {
        if (mInstance != null) {
            mInstance.finish();
            mInstance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back button is disabled
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Brings this task back to the front whenever the activity is paused, so the user cannot
        // leave the screen before it finishes.
        if (activityManager != null) activityManager.moveTaskToFront(getTaskId(), 0);
    }
}
