/*
 * Fetches a product's warehouse stock from the configured server on port 8081 and shows it in a
 * dialog. A loader runs while the request is in flight. The result is handled 600 ms after it
 * arrives: non-200 responses show an error, and a JSON body is parsed into Availability. When the
 * product is in stock, a second request fetches its image, which replaces the status icon in a
 * circular view.
 */
package com.ixvibex.pos.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.wharehouse.Availability;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.ui.components.CircularImageView;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.ProductList;
import com.google.gson.Gson;

public class ProductInfoDlg extends Dialog {
	Context context;
	ProductList.Product product;
	TextView infoText, infoName;
	CircularImageView bitmap;
	ImageView status;
	AnimationDrawable frameAnimation;

	public ProductInfoDlg(Context context, ProductList.Product prod) {
		super(context, R.style.RoundDialogTheme);
		this.context = context;
		this.product = prod;
		this.setContentView(R.layout.product_info);

		View closebtn = (ImageButton)this.findViewById(R.id.dialog_close);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		infoText = (TextView)findViewById(R.id.info_result);
		infoName = (TextView)findViewById(R.id.info_name);
		bitmap = (CircularImageView)findViewById(R.id.product_img);
		status = (ImageView)findViewById(R.id.progress_info);
		FontUtils.setCustomFont(this.getWindow().getDecorView());

		getinfo();
	}


	public void getinfo() {
		// The URL is built by string concatenation from the configured IP and the product id.
		String url = "http://"+Static.Configs.serverIP+":8081/getscorta";
		url+= "?product="+product.id;
		String p = "";
		POSHttpClient client = new POSHttpClient(url);
		client.setResultHandler(new POSHttpClient.ResultHandler() {
			@Override
			public void handler(final POSHttpClient.POSHttpResponse response) {
				// The Handler posts to the Looper of the thread that runs this result handler, and
				// delays the UI update by 600 ms.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean ok = true;
						// Any status other than 200 is treated as a failure, whatever the body
						// says.
						if(response.code!=200)
							ok = false;
						handleResponse(ok, (String)response.response);
	
					}
				}, 600);

			}
		});
		showProgress();
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {p});
	}


	/**
	 * Stops the loader first in every path. A successful response with an empty or null body only
	 * shows the error icon and sets no text.
	 */
	private void handleResponse(boolean success, String response) {
		stopProgress();
		if (!success) {
			showError();
			return;
		}
		else if(response!=null && response.length()>0) {
			status.setImageResource(R.drawable.package_blue);
			Gson gson = new Gson();
			// Gson maps the JSON fields onto Availability's inStock, stockName and stocked.
			Availability availability = gson.fromJson(response, Availability.class);
			if(! availability.inStock)
				productNotInStock();
			else {
				getProductImg();
				showStockAvailability(availability);
			}
		}
		else {
			status.setImageResource(R.drawable.emoticon_error_red);
		}
	}

	private void getProductImg() {
		// With no image path, no request is made and the status icon stays visible.
		if(this.product.imgUrl==null) return;
		String url = "http://" + Static.Configs.serverIP + ":8081/getimage";
		url+= "?path="+this.product.imgUrl;
		String p = "";
		// The response is cast to Bitmap below, so this client's response is used as a decoded
		// image.
		POSHttpClient client = new POSHttpClient(url, true);
		client.setResultHandler(new POSHttpClient.ResultHandler() {
			@Override
			public void handler(final POSHttpClient.POSHttpResponse response) {
				// On a non-200 image response nothing changes, and the status icon keeps showing.
				if(response.code==200) {
					status.setVisibility(View.GONE);
					bitmap.setVisibility(View.VISIBLE);
					bitmap.setImageBitmap((Bitmap) response.response);
				}
			}
		});
		client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {p});
	}

	private void showError() {
		status.setImageResource(R.drawable.emoticon_error_red);
		infoText.setText(context.getString(R.string.error));
		infoText.setTextColor(context.getResources().getColor(R.color.red));
	}
	
	private void showProgress() {
		status.setBackgroundResource(R.drawable.redcircleloader);
		frameAnimation = (AnimationDrawable) status.getBackground();
		frameAnimation.start();		
	}
	
	private void stopProgress() {
		frameAnimation.stop();
		status.setAnimation(null);
		status.setBackgroundResource(0);		
	}


	private void showStockAvailability(Availability availability) {
		infoName.setVisibility(View.VISIBLE);
		infoName.setText(availability.stockName);
		// For example, a stock of 12 is shown as "<disponibilita text>: 12", with the stock name
		// above it.
		infoText.setText(context.getString(R.string.disponibilita)+": "+availability.stocked);
		infoText.setTextColor(context.getResources().getColor(R.color.blue));
	}
	

	private void productNotInStock() {
		// The text is a literal string, not a string resource.
		infoText.setText("prodotto non in stock");
		infoText.setTextColor(context.getResources().getColor(R.color.rchred_light));
	}
}
