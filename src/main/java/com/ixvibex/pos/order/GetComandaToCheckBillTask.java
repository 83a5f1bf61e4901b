/*
 * Fetches only a table's order in the background, through SerialComanda.receiveOnlyComanda and
 * without storing it. On success it passes the order, with the conto and tender item given at
 * construction, to a GetComandaToCheckBillTaskListener. On an IOException or
 * ClassNotFoundException it shows the I/O error alert instead. The progress dialog appears in the
 * constructor and closes after either outcome.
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

public class GetComandaToCheckBillTask extends DialogAsynkTask {
	Context ctx = null;
	SerialComanda serialComanda;
	/**
	 * Stays 0 unless the receive threw, so the listener only sees a result that returned normally.
	 */
	int status = 0;
	int tableId;
	Conto conto;
	OperatorList.Operator operator;
    String nickname;
	private GetComandaToCheckBillTaskListener listener;
	private final TenderItem tenderItem;

	public GetComandaToCheckBillTask(int tableId, String nickname, GetComandaToCheckBillTaskListener listener,
									 Context ctx, OperatorList.Operator operator, Conto conto,
                                     TenderItem tenderItem) {
		this.tableId = tableId;
		this.nickname = nickname;
		this.ctx = ctx;
		this.operator = operator;
		this.listener = listener;
		this.tenderItem = tenderItem;
		this.conto = conto;
		this.init((Activity) ctx, ctx.getString(R.string.wait), this.ctx.getString(R.string.getting_data_from_server));
	}

	protected Void doInBackground(Void... params) {
		try {
			// chiamata al socket
			serialComanda = SerialComanda.receiveOnlyComanda(tableId, nickname, operator.id);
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
			listener.toCheckBillResult(serialComanda, conto, tenderItem);
		} else {
			doWarning(this.ctx);
		}
		terminate();
	}
}
