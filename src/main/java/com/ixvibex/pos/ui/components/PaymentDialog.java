/*
 * A dialog that lists payment tenders as buttons and hands the tapped tender to a listener. Each
 * reload builds a fresh tender table and keeps only rows with a positive payment index. It then
 * drops tenders whose index is disabled, and tenders whose procedure is disabled unless that
 * procedure is PAYMENT_PROC_NONE. Both disable lists can be replaced after construction, and each
 * setter rebuilds the list at once. A tap passes the tender with amount 0 and the cash drawer flag
 * false.
 */
package com.ixvibex.pos.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.fiscalprinter.TenderTable;
import com.ixvibex.pos.platform.custom.payments.CustomPayments;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;

import java.util.ArrayList;

public class PaymentDialog extends Dialog {
	
    private boolean manageAmount = false;
    private boolean manageNegativeAmount = false;
    private boolean manageSecondCurrency = false;
    Context context;
    private ArrayList<Integer> disabledPaymentIndex = new ArrayList<Integer>();
    private ArrayList<Integer> disabledPaymentProcedure = new ArrayList<Integer>();

	/**
	 * Both lists are stored as given and queried by reloadTenderList before the constructor
	 * returns, so they must not be null whenever a tender has a positive index.
	 */
	public PaymentDialog(Context context, ArrayList<Integer> disabledPaymentIndex, ArrayList<Integer> disabledPaymentProcedure) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		setContentView(R.layout.payment_dialog);
		this.context = context;
		this.disabledPaymentIndex = disabledPaymentIndex;
		this.disabledPaymentProcedure = disabledPaymentProcedure;
		
		this.findViewById(R.id.payment_dialog_close).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dismiss();
 			}
 		});
		
		tenderListView = (ListView) findViewById(R.id.payment_list);
		tenderListView.setDivider(null);
		reloadTenderList();
	}
	
	/**
	 * A null argument keeps the previous list, but the tender list is still rebuilt.
	 */
	public void setDisabledPaymentsIndex(ArrayList<Integer> disabledPaymentIndex) {
		if (disabledPaymentIndex != null)
			this.disabledPaymentIndex = disabledPaymentIndex;
		reloadTenderList();
	}
	
	public void setDisabledPaymentsProcedure(ArrayList<Integer> disabledPaymentProcedure) {
		if (disabledPaymentProcedure != null)
			this.disabledPaymentProcedure = disabledPaymentProcedure;
		reloadTenderList();
	}
	
	private void reloadTenderList() {
		TenderTable table = new TenderTable();
		table.loadTenderTable(true, true);
		ArrayList<TenderItem> items = new ArrayList<TenderItem>();
		for (int i = 0; i < table.size(); ++i) {
			// Rows whose payment index is zero or negative are never offered.
			if (table.getPaymentIndex(i) > 0) {
				TenderItem t = table.getTender(i);
				// Example: a tender with index 3 and procedure P is dropped if 3 is in
				// disabledPaymentIndex, or if P is not PAYMENT_PROC_NONE and is in
				// disabledPaymentProcedure.
				if (!disabledPaymentIndex.contains(t.paymentIndex) && (t.paymentProcedure == CustomPayments.PAYMENT_PROC_NONE || !disabledPaymentProcedure.contains(t.paymentProcedure)))
					items.add(t);
			}
		}
		// A new adapter is set on every reload, so the list always reflects the current filters.
		tenderListView.setAdapter(new TenderListAdapter(items));
	}
	
	public void setOnSelectTenderListener(OnSelectTenderListener listener){
		this.onSelectTenderListener = listener;
	}
	
	public void setOptions(boolean manage_amount,boolean manage_negative_amount,boolean manage_second_currency) {
	    this.manageAmount = manage_amount;
	    this.manageNegativeAmount = manage_negative_amount;
	    this.manageSecondCurrency = manage_second_currency;
	}
	
	private ListView tenderListView;
	
	
	// listener on how the user selects a payment type
	private OnSelectTenderListener onSelectTenderListener;
	
	// listener for the selection of the payment method
	public interface OnSelectTenderListener {
		public void onSelectTender(TenderItem tender, float amount, boolean cashDrawer);
	}
	

	/**
	 * The amount passed is always 0. A NumberFormatException that escapes the listener is caught
	 * here, and a warning dialog is built for it.
	 */
	public void selectTender(TenderItem tender, boolean use_cash_drawer)
	{
		try {
			    float amount = 0;
	    		if(onSelectTenderListener!=null){
	    			onSelectTenderListener.onSelectTender(tender, amount, use_cash_drawer);
	    		}

		} catch (NumberFormatException e) {
	    	final CustomAlertDialog dlg = new CustomAlertDialog(context);
	    	dlg.setTitle(R.string.caution);
			dlg.setMessage("Importo non corretto");
			dlg.setIcon(R.drawable.warning_red);
	        dlg.setCancelable(true);
			dlg.setPositiveButton(context.getString(R.string.ok),
					new CustomAlertDialog.OnPositiveButtonPressedListener() {
						@Override
						public void onPositiveButtonPressed() {
							dlg.dismiss();
						}
					});
		}
	}
	
	/*****************************************************
	 * Class - TenderListAdapter
	 */
	
	public class TenderListAdapter extends BaseAdapter {
		
		private ArrayList<TenderItem> tenderItems;
		
		public TenderListAdapter(ArrayList<TenderItem> tenderItems) {
			this.tenderItems = tenderItems;
		}

		
		@Override
	    public int getCount() {
	        return tenderItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return tenderItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The payment index doubles as the row id.
	        return tenderItems.get(position).paymentIndex;
	    }

	    @Override
	    public View getView(int position, View paymentButtonView, ViewGroup parent) {
	    	
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// A new row is inflated on every call and the recycled view passed in is not reused.
    		paymentButtonView = inflater.inflate(R.layout.tender_list_item, null);
	       	
    		final TenderItem tenderItem = tenderItems.get(position);

    		CustomButton cb = (CustomButton) paymentButtonView.findViewById(R.id.button_payment_type);
    		cb.setText(tenderItem.paymentDescription);

			// Satispay tenders replace the description text with a branded button background.
			if (tenderItem.paymentProcedure == CustomPayments.PAYMENT_PROC_SATISPAY) {
				cb.setText(null);
				cb.setBackgroundResource(R.drawable.satispay_btn);
			}

    		// payment type button listener
	      	cb.setOnClickListener(new View.OnClickListener(){

				@Override
						public void onClick(View v) {
	        		// List taps always pass false for the cash drawer flag.
	        		selectTender(tenderItem, false);
				}
	        });
    		
    		return paymentButtonView;
	    }
	}
	
}
