/*
 * Asks the server for the total of a conto's order, using its table id and nickname. On success it
 * passes that Double, with the conto and tender item, to a GetComandaObjectTaskListener; when
 * receiveTotal throws, the I/O error alert is shown instead. The dialog appears in the
 * constructor.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;

public class GetTotalComandaTask extends DialogAsynkTask {
	Context ctx = null;
	/**
	 * Assigned only when receiveTotal returns normally; a failed receive leaves it null and skips
	 * the listener.
	 */
	Double totalComanda;
	int status = 0;
	Conto conto;
	OperatorList.Operator operator;
	private GetComandaObjectTaskListener listener;
	private final TenderItem tenderItem;

	public GetTotalComandaTask(GetComandaObjectTaskListener listener,
			Context ctx, OperatorList.Operator operator, Conto conto,
			TenderItem tenderItem) {
		this.listener = listener;
		this.tenderItem = tenderItem;
		this.conto = conto;
		this.ctx = ctx;
		this.operator = operator;
		this.init((Activity) ctx, ctx.getString(R.string.wait), this.ctx.getString(R.string.getting_data_from_server));
	}

	protected Void doInBackground(Void... params) {
		try {
			// chiamata al socket
			totalComanda = SerialComanda.receiveTotal(conto.getTableId(), conto.nickname, operator.id);
		} catch (IOException e) {
			status = 1;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			status = 1;
		}
		return null;
	}

	void doWarning(Context ctx) {
		Utils.IOErrorAlert(ctx);
	}

	protected void onPostExecute(Void param) {

		if (status == 0) {
			listener.totalComandaResult(totalComanda, conto, tenderItem);
		} else {
			doWarning(this.ctx);
		}
		terminate();
	}
}
