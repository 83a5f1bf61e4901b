/*
 * Shows a non-cancelable dialog with the server's time and timezone name, and colours either value
 * red when the device clock or zone disagrees with the server. A button opens the system date
 * settings and closes the dialog.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.TimeInfo;
import com.ixvibex.pos.utils.Utils;

import java.util.Calendar;

class ServerTimeInfoDialog extends Dialog {

	public ServerTimeInfoDialog(final Context context, TimeInfo time_info) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		setContentView(R.layout.server_time_info);
		FontUtils.setCustomFont(findViewById(R.id.server_time_root));
		setCancelable(false);

		TextView time = (TextView) findViewById(R.id.server_time);
		TextView timezone_name = (TextView) findViewById(R.id.server_timezone);

		time.setText(Utils.getDateTimeString(time_info.timestamp));
		timezone_name.setText(time_info.timezone_name);

		Button mTimeAdjustButton = (Button) findViewById(R.id.time_adjust);

		Calendar cal = Calendar.getInstance();
		long timestamp_android = cal.getTimeInMillis();

		// Offset in milliseconds is divided down to whole hours, so a zone of +5:30 (19800000 ms)
		// becomes 5 and is compared to the server's hour value.
		long calculated_offset = cal.getTimeZone().getOffset(timestamp_android) / 1000 / 60 / 60;
		if(calculated_offset != time_info.timezone)
			timezone_name.setTextColor(Color.RED);

		long timestamp_server = time_info.timestamp;
		// Converts device time to seconds to match the server timestamp before subtracting.
		timestamp_android /= 1000;
		long time_difference = Math.abs(timestamp_android - timestamp_server);
		// A drift of more than 120 seconds in either direction is flagged; for example, device
		// 1000 s against server 850 s gives 150, which turns red.
		if(time_difference > 60 * 2) {
			time.setTextColor(Color.RED);
		}

		mTimeAdjustButton.setVisibility(View.VISIBLE);
		mTimeAdjustButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
				((Activity) context).startActivityForResult(i, 0);
				ServerTimeInfoDialog.this.dismiss();
			}
		});
	}
}
