/*
 * Shows the daily stock of one product. The constructor builds the view, wires the close button
 * and immediately asks DailyStockManager for the product's stock. A loader animation runs until
 * the success or error callback stops it. Then the dialog shows today's availability, a "not set"
 * message when there is no figure for today, or an error.
 */
package com.ixvibex.pos.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.data.ProductList;

public class ProductDailyStockInfoDlg extends Dialog {
	private Context context;
	private ProductList.Product product;
	private TextView infoText;
	private TextView infoName;
	private ImageView status;
	private AnimationDrawable frameAnimation;

	private DailyStockManager dailyStockManager;

	public ProductDailyStockInfoDlg(Context context, ProductList.Product prod) {
		super(context, R.style.RoundDialogTheme);
		this.context = context;
		this.product = prod;
		// The layout is set in the constructor so that the findViewById calls below work before
		// the dialog is shown.
		setContentView(R.layout.product_daily_stock_info);

		View closebtn = (ImageButton)this.findViewById(R.id.dialog_close);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		infoText = (TextView)findViewById(R.id.info_result);
		infoName = (TextView)findViewById(R.id.info_name);
		status = (ImageView)findViewById(R.id.progress_info);
		FontUtils.setCustomFont(this.getWindow().getDecorView());

		dailyStockManager = new DailyStockManager();
		// The request starts as soon as the dialog is constructed, not when it is shown.
		getinfo();
	}
	

	private void getinfo() {
		// showProgress must run first, because both callbacks call stopProgress, which uses the
		// frameAnimation assigned there.
		showProgress();

		dailyStockManager.getDailyStock(product.id, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
			@Override
			public void success(DailyStockManager.Dto dto) {
				stopProgress();
				status.setImageResource(R.drawable.package_blue);

				// A null availability for today means no daily stock is configured. A non-null
				// value is unboxed into showStockAvailability's int parameter.
				if (dto.getCurrentDayAvailability() == null)
					productNotInStock();
				else
					showStockAvailability(dto.getCurrentDayAvailability());
			}

			@Override
			public void error(DailyStockManager.DailyStockErrorType type) {
				stopProgress();
				showError();
			}
		});
	}

	private void showError() {
		status.setImageResource(R.drawable.emoticon_error_red);
		infoText.setText(context.getString(R.string.error));
		infoText.setTextColor(context.getResources().getColor(R.color.red));
	}

	private void showProgress() {
		// The cast below relies on redcircleloader being an AnimationDrawable.
		status.setBackgroundResource(R.drawable.redcircleloader);
		frameAnimation = (AnimationDrawable) status.getBackground();
		frameAnimation.start();
	}

	private void stopProgress() {
		frameAnimation.stop();
		status.setAnimation(null);
		// Clearing the background removes the loader, so only the status image is left in the
		// view.
		status.setBackgroundResource(0);
	}


	private void showStockAvailability(int availability) {
		infoName.setVisibility(View.VISIBLE);
		infoName.setText(product.name);
		// For an availability of 5 this gives "<disponibilita text>: 5", and the product name
		// appears above it.
		String str = String.format("%s: %s",
				context.getString(R.string.disponibilita),
				availability);

		infoText.setText(str);
		infoText.setTextColor(context.getResources().getColor(R.color.blue));
	}

	private void productNotInStock() {
		// The product name stays hidden in this case; only the message is shown.
		String str = String.format("%s %s",
				context.getString(R.string.daily_stock),
				context.getString(R.string.not_set));

		infoText.setText(str);
		infoText.setTextColor(context.getResources().getColor(R.color.rchred_light));
	}
}
