/*
 * Drives the waiter's table grid. A tap or long press on a table is stored as a TableItemClick and
 * a server refresh is requested; onSyncEnded then replays that click to open an order, list a
 * table's open bills or show a per-bill action menu. From those menus a bill can be deleted,
 * moved, split, reprinted, pre-billed, paid, or have a TAD session opened or closed, mostly
 * through tasks and HTTP calls to the server on port 8081. The fields gridLock, contoDaSpostare,
 * tableItemClick, positionTableClicked, amount and isCash carry state between these asynchronous
 * steps. Payment runs in a fixed chain: openPaymentDialog, GetTotalComandaTask,
 * totalComandaResult, GetComandaToCheckBillTask, toCheckBillResult, then PayBox or doPagaConto.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.ListaConti;
import com.ixvibex.pos.bills.PayBillTask;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.fiscalprinter.TenderTable;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.order.ComandaUtils;
import com.ixvibex.pos.order.DeleteContoTask;
import com.ixvibex.pos.order.GetComandaObjectTaskListener;
import com.ixvibex.pos.order.GetComandaTask;
import com.ixvibex.pos.order.GetComandaToCheckBillTask;
import com.ixvibex.pos.order.GetComandaToCheckBillTaskListener;
import com.ixvibex.pos.order.GetTotalComandaTask;
import com.ixvibex.pos.order.MessageDialog;
import com.ixvibex.pos.order.MoveTavoloTask;
import com.ixvibex.pos.order.SplitTableTask;
import com.ixvibex.pos.order.TableGrid;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.platform.custom.payments.CustomPayments;
import com.ixvibex.pos.print.PrintableDocument;
import com.ixvibex.pos.print.PrinterEscPos;
import com.ixvibex.pos.print.PrinterGP090;
import com.ixvibex.pos.print.PrinterMHE200;
import com.ixvibex.pos.print.PrinterV1;
import com.ixvibex.pos.print.ReprintComandaTask;
import com.ixvibex.pos.ui.components.PaymentDialog;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import print.Print;

/**
 * Implements both task listener interfaces so the total and check-bill tasks call back into
 * totalComandaResult and toCheckBillResult, handing back the same Conto and tender that started
 * the payment.
 */
public class MainPage extends TableGrid implements GetComandaObjectTaskListener, GetComandaToCheckBillTaskListener {

	/**
	 * While non-null, a move is in progress. Table clicks, bill-popup clicks and split responses
	 * then become move targets instead of opening orders. Set by iniziaSpostamento and cleared by
	 * annullaSpostamento and completaSpostamento.
	 */
	private Conto contoDaSpostare = null; /* conto selezionato per lo spostamento */
	/**
	 * Set true when a tap is accepted, so a second tap is ignored until unlockGrid,
	 * completaSpostamento or onSyncEnded clears it. Paths that only show an alert or a popup reset
	 * it themselves.
	 */
	boolean gridLock = false;
	/**
	 * Created lazily by restoreDailyStock, which is the only caller path into
	 * maybeIncreaseProductDailyStock, so it is always set before use there.
	 */
	DailyStockManager dailyStockManager;

	/**
	 * The operator's permission flags drive which buttons and menu items appear. Every method
	 * except initUI reads them without a null check.
	 */
	public MainPage(Context context, OperatorList.Operator operator) {
		super(context);
		this.operator = operator;
	}

	View actionBar;
	TextView actionBarLabel;

	/**
	 * Each filter or sort button is shown only when its operator flag equals 1; any other value
	 * hides it. The action bar fields are looked up here, so initUI must run before any move
	 * starts, because showActionBar dereferences them.
	 */
	public void initUI() {
		if (operator != null) {
			if (operator.mostra_tavoli_da_servire == 1)
				togoBtn.setVisibility(VISIBLE);
			else
				togoBtn.setVisibility(GONE);

			if (operator.mostra_tavoli_preconto == 1)
				precontoBtn.setVisibility(VISIBLE);
			else
				precontoBtn.setVisibility(GONE);

			if (operator.mostra_tavoli_serviti == 1)
				doneBtn.setVisibility(VISIBLE);
			else
				doneBtn.setVisibility(GONE);

			if (operator.permetti_ordinamento_tavoli == 1)
				tableBtn.setVisibility(VISIBLE);
			else
				tableBtn.setVisibility(GONE);

			if (operator.permetti_ordinamento_tempi == 1)
				timeBtn.setVisibility(VISIBLE);
			else
				timeBtn.setVisibility(GONE);
		}

		actionBar = (View) findViewById(R.id.conti_action_bar);
		actionBarLabel = (TextView) actionBar.findViewById(R.id.conti_action_bar_label);

		// Cancel button
		Button action_bar_cancel = (Button) actionBar.findViewById(R.id.conti_action_bar_cancel);
		// Cancelling from the action bar abandons a pending move through annullaSpostamento.
		action_bar_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				annullaSpostamento();
			}
		});
	}

	/**
	 * The configuration counts as valid when the category table has at least one row. moveToFirst
	 * returns false on an empty cursor, which blocks order entry in onTableClick.
	 */
	boolean checkConfiguration() {
		// check if we have at least a department
		Cursor c = Static.dataBase.query("category", new String[] { "_id" }, null, null, null, null, null);
		boolean ret = c.moveToFirst();
		c.close();
		return ret;
	}

	void cancellaConto(Conto conto, boolean split) {
		// A flag value of 0 denies deletion; any other value proceeds to the confirmation dialog.
		if (operator.annulla_conto == 0) {
			Utils.notAuthorizedAlert(ctx);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) ctx);
		builder.setMessage(ctx.getString(R.string.confirm_delete_table)).setTitle(ctx.getString(R.string.cancellazione)).setIcon(R.drawable.alerts_and_states_warning)
				.setPositiveButton(ctx.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						// The preference defaults to the empty string, so TAD counts as inactive
						// until the stored status is exactly "active".
						boolean tad_is_active = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SYSTEM_TAD_STATUS, "").equals("active");
						// A bill with an open TAD session has that session stopped before the
						// delete task is sent. The stop request runs on its own and is not
						// awaited.
						if(Customization.tadSupport && tad_is_active && conto.session_id != null && conto.session_id.length() > 0)
							tadSessionStop(conto.session_id);

						new DeleteContoTask(ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server),
								conto, ctx, operator).execute();
					}
				}).setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	void messageDlg(String label) {
		MessageDialog dlg = new MessageDialog(ctx, label, operator);
		dlg.show();
	}

	/**
	 * Both listeners record the click and ask for a server refresh instead of acting at once. The
	 * real handling happens in onSyncEnded, so it works on fresh table data.
	 */
	@Override
	public void init() {
		if (Static.applLayout == 0)
			gridView.setHorizontalSpacing(7);
		gridView.setVerticalSpacing(5);
		gridView.setLongClickable(false);

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

				tableItemClick = new TableItemClick(position, arg1);
				// Marks the stored click as long, so onSyncEnded routes it to onTableLongClick.
				tableItemClick.longClick = true;
				updateTavoloFromServer();
				// Returning true consumes the long press, so Android does not also deliver a
				// normal item click for it.
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				tableItemClick = new TableItemClick(position, arg1);
				updateTavoloFromServer();

			}
		});
	}

	/**
	 * Builds the per-bill action menu. Item ids map to: 0 delete, 1 move, 2 message, 3 pay, 4
	 * reprint, 5 split, 6 pre-bill, 7 and 8 TAD open and close. It returns true in every case, and
	 * shows nothing for a table without open bills or one that is locked.
	 */
	public boolean showTableGridMenu(int position, long contoId, View v, boolean split) {
		RoomList roomList = new RoomList();

		if (tableStruct.tables.get(position).contiAperti.size() != 0) {
			if (tableStruct.tables.get(position).tableLocked) {
				return true;
			}
			final TableGrid.TableStruct.TableItem currentTable = tableStruct.tables.get(position);
			final Conto conto = new Conto(contoId);
			QuickAction detailsAction;
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
				detailsAction = new QuickAction(ctx, 1, 2);
			else
				detailsAction = new QuickAction(ctx, 0);
			detailsAction.addActionItem(new ActionItem(4, ctx.getString(R.string.reprint), getResources().getDrawable(R.drawable.printer_white)));
			// Delete, pre-bill and pay appear only when the matching operator flag is 1. Reprint,
			// move and messages are always offered.
			if (operator.annulla_conto == 1)
				detailsAction.addActionItem(new ActionItem(0, ctx.getString(R.string.delete), getResources().getDrawable(R.drawable.trash_white)));
			detailsAction.addActionItem(new ActionItem(1, ctx.getString(R.string.move), getResources().getDrawable(R.drawable.move_white)));
			detailsAction.addActionItem(new ActionItem(2, ctx.getString(R.string.messages), getResources().getDrawable(R.drawable.messaggio)));

			if (operator.estratto_conto == 1)
				detailsAction.addActionItem(new ActionItem(6, ctx.getString(R.string.preconto), getResources().getDrawable(R.drawable.thermal_printer_white)));
			if (operator.chiusura_conti == 1)
				detailsAction.addActionItem(new ActionItem(3, ctx.getString(R.string.incassa), getResources().getDrawable(R.drawable.cash_white)));
			// Splitting is offered only for a whole table. The menu reached by long-pressing a
			// bill in showContiApertiMenu passes split=true and omits it.
			if (!split)
				detailsAction.addActionItem(new ActionItem(5, ctx.getString(R.string.dividi), getResources().getDrawable(R.drawable.toolbar_table)));
			boolean tad_is_active = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SYSTEM_TAD_STATUS, "").equals("active");
			// With TAD active, a bill that has a non-empty session_id gets a close item; otherwise
			// it gets an open item.
			if(Customization.tadSupport && tad_is_active){
				if (conto.session_id != null && conto.session_id.length() > 0)
					detailsAction.addActionItem(new ActionItem(8, ctx.getString(R.string.tad_close_session),
							getResources().getDrawable(R.drawable.pin_white)), 2);
				else
					detailsAction.addActionItem(new ActionItem(7, ctx.getString(R.string.tad_open_session) ,getResources().getDrawable(R.drawable.pin_white)), 2);
			}

			// Final copy of the split flag so the anonymous listener below can read it.
			final boolean splitted = split;
			detailsAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

				@Override
				public void onItemClick(QuickAction source, int pos, long actionId) {
					switch ((int) actionId) {
					case 2: // MESSAGGIO
						// Builds the message label, e.g. table "12" and bill nickname "B" give
						// "12/B". When rooms exist, the room name is appended in parentheses.
						String label = tableStruct.tables.get(position).descr;

						if (splitted) {
							label = label + "/" + conto.nickname;
						}

						if (roomList.size() > 0) {
							label = label + " (" + roomList.getNameByTableId(conto.getTableId()) + ")";
						}
						messageDlg(label);
						break;
					case 0: // ANULLA
						cancellaConto(conto, splitted);

						break;
					case 1: // SPOSTA
						// A bill moved from a split table is flagged before the move starts.
						if (splitted) {
							conto.setSplitted(true);
						}
						moveTavolo(conto);
						break;
					case 3: // INCASSA
						payTableBill(conto, splitted);
						break;
					case 4: // STAMPA
						ristampaComanda(conto, splitted);
						break;
					case 5: // DIVIDI IL CONTO
						splitTable(currentTable);
						break;
					case 6: // PRECONTO
						precontoTable(conto);
						break;
					case 7:
						tadSessionStart(conto.getTableId());
						break;

					case 8:
						tadSessionStop(conto.session_id);
					}
				}
			});
			detailsAction.show(v);

		}
		return true;
	}

	/**
	 * Sends a GET to the TAD start endpoint with the table id. Codes 200 and 0 both count as
	 * success and trigger a server refresh of the grid; any other code shows the response body as
	 * an error toast. The progress dialog is dismissed in the handler in every case.
	 */
	private void tadSessionStart(int tableId) {
		final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.waiting), true);

		String url = "http://" + Static.Configs.serverIP + ":8081/api/server/accounts/tadssessionstart";
		url = url + "?table_id=" + tableId;

		POSHttpClient posHttpClient = new POSHttpClient(url);
		posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
			@Override
			public void handler(POSHttpClient.POSHttpResponse result) {
				progressDialog.dismiss();
				if (result.code == 200 || result.code == 0) {
					updateTavoloFromServer();
				} else {
					String message = String.valueOf(result.response);
					Utils.errorToast(ctx, message);
				}
			}
		});
		posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

	}

	/**
	 * Mirror of tadSessionStart, keyed by session id instead of table id, with the same success
	 * codes and refresh.
	 */
	private void tadSessionStop(String session_id) {
		final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.waiting), true);

		String url = "http://" + Static.Configs.serverIP + ":8081/api/server/accounts/tadsessionstop";
		url = url + "?session_id=" + session_id;

		POSHttpClient posHttpClient = new POSHttpClient(url);
		posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
			@Override
			public void handler(POSHttpClient.POSHttpResponse result) {
				progressDialog.dismiss();
				if (result.code == 200 || result.code == 0) {
					updateTavoloFromServer();
				} else {
					String message = String.valueOf(result.response);
					Utils.errorToast(ctx, message);
				}
			}
		});
		posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}


	/**
	 * se ho un conto da spostare, nella risposta ne avrò anche uno di
	 * destinazione, e quindi farò quell'altra operazione...
	 */
	protected void splitTable(TableGrid.TableStruct.TableItem table) {
		// The grid is locked before the split request. The response listener receives the new
		// bill's id and either moves the pending bill into it or opens its order.
		gridLock = true;
		SplitTableTask splitTask = new SplitTableTask(table.id, ctx, operator);
		splitTask.setOnResponseListener(new SplitTableTask.OnResponseListener() {

			@Override
			public void onResponse(long contoId) {
				Conto conto = new Conto(contoId);
				if (contoDaSpostare != null) {
					transferAccountToExistingAccount(contoDaSpostare, conto);
				} else {
					enterExistingComanda(conto);
				}
			}
		});
		splitTask.execute();
	}

	protected void payTableBill(Conto conto, boolean split) {
		// Paying needs chiusura_conti; a value of 0 stops here with a not-authorized alert.
		if (operator.chiusura_conti == 0) {
			Utils.notAuthorizedAlert(ctx);
			return;
		}

		openPaymentDialog(conto);
	}

	/**
	 * Builds the tender lists for the payment dialog. A meal-voucher, non-collected or described
	 * fidelity tender is always listed. Otherwise, a tender whose procedure is NONE or PAYBOX is
	 * left out and any other procedure is listed. Payment index 6 is always passed as disabled.
	 */
	private void openPaymentDialog(final Conto conto) {
		final TenderTable tenderTable = new TenderTable();
		tenderTable.loadTenderTable(true, true);

		final ArrayList<Integer> allowedPayments = new ArrayList<Integer>();
		final ArrayList<Integer> disabledPayments = new ArrayList<Integer>();

		disabledPayments.add(new Integer(6));

		// The loop starts at index 1, so the tender at index 0 never enters the allowed list.
		for (int i = 1; i < tenderTable.size(); i++) {
			TenderItem tender = tenderTable.getTender(i);
			if (tender.buoni_pasto || tender.isNonRiscosso()
					|| (tender.paymentDescription != null && tender.isFidelity()))
				allowedPayments.add(tender.paymentIndex);
			else if (tender.paymentProcedure == CustomPayments.PAYMENT_PROC_NONE || tender.paymentProcedure == CustomPayments.PAYMENT_PROC_PAYBOX)
				; /* do nothing */
			else
				allowedPayments.add(tender.paymentIndex);
		}
		// dialog di pagamento
		final PaymentDialog paymentDialog = new PaymentDialog(ctx, allowedPayments, disabledPayments);
		// setOptions is called with all three options false for this dialog.
		paymentDialog.setOptions(false, false, false);

		paymentDialog.setOnSelectTenderListener(new PaymentDialog.OnSelectTenderListener() {

			@Override
			public void onSelectTender(TenderItem paymentMode, float paidAmount, boolean buoniPasto) {
				paymentDialog.dismiss();

				// When TAD is active and the bill has a session, that session is stopped as soon
				// as a tender is chosen, before the total is fetched.
				boolean tad_is_active = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SYSTEM_TAD_STATUS, "").equals("active");
				if(Customization.tadSupport && tad_is_active && conto.session_id != null && conto.session_id.length() > 0)
					tadSessionStop(conto.session_id);

				GetTotalComandaTask getTotalTask = new GetTotalComandaTask(MainPage.this,
						MainPage.this.getContext(), MainPage.this.operator, conto, paymentMode);
				getTotalTask.execute();
				// Flags that a payment started, so the next onSyncEnded performs one extra server
				// refresh.
				isCash = true;
			}
		});
		paymentDialog.show();
	}

	/**
	 * Updated by both click handlers. totalComandaResult uses it to pick the table id for the
	 * check-bill request, so it must still point at the table whose bill is being paid.
	 */
	private int positionTableClicked = 0;

	@Override
	public void totalComandaResult(Double total, Conto conto, TenderItem paymentMode) {
		// Total in cents for the PayBox call. For example, 12.34 becomes round(1233.99…) = 1234
		// and 7.005 becomes about 700 or 701 depending on float rounding. It is stored before the
		// checks below, so a rejected total still overwrites the previous value.
		amount = Math.round(total * 100);

		// check limite importo scontrino
		if (!Utils.isInLimiteScontrino(total.floatValue())) {
			Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_scontrino));
			return;
		}

		if (total < 0) {
			Utils.genericAlert(ctx, ctx.getString(R.string.totale_negativo));
			return;
		}
		if (ComandaUtils.hasNegativeProduct(ctx, conto)) {
			Utils.genericAlert(ctx, ctx.getString(R.string.negative_amount_product));
			return;
		}

		// Re-reads the bill by table id and nickname, so the final check sees the server's current
		// content before money is taken.
		GetComandaToCheckBillTask toCheckBillTask = new GetComandaToCheckBillTask(
				tableStruct.tables.get(positionTableClicked).id,
				conto.nickname,
				MainPage.this,
				MainPage.this.getContext(), MainPage.this.operator, conto, paymentMode);
		toCheckBillTask.execute();
	}

	private long amount = 0;

	@Override
	public void toCheckBillResult(SerialComanda comanda, Conto conto, TenderItem paymentMode) {

		// The payment stops silently here if Utils rejects the re-read bill.
		if (!Utils.isBillOkForPayment(ctx, comanda))
			return;

		// PayBox tenders hand the cent amount saved in totalComandaResult to the external app.
		// Every other tender posts directly to the server through doPagaConto.
		if (paymentMode.paymentProcedure == CustomPayments.PAYMENT_PROC_PAYBOX) {
			MainClient.getInstance().callPayBoxApp(amount, paymentMode, conto);
		} else {
			doPagaConto(conto, paymentMode);
		}
	}

	/**
	 * Pre-bill print: needs estratto_conto, then opens the Bluetooth printer off the UI thread and
	 * picks one of two server routes. The remote route gets a document back and prints it locally.
	 * The other route asks the server to print and only marks the bill.
	 */
	protected void precontoTable(final Conto conto) {

		if (operator.estratto_conto == 0) {
			Utils.notAuthorizedAlert(ctx);
			return;
		}

		// progress dialog...
		final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				MainClient.openBluetoothPrinter(ctx);

				// chiamta al server per stampare per cassa con mhe200
				if (Print.IsOpened() && MainClient.isBluetoothEnabled()
						|| Platform.isSunmiV1() || Platform.isSunmiV1s()) { //Sunmi V1 ha bisogno di logica diversa, con accesso diretto alla stampante
					// This endpoint returns the pre-bill as a JSON PrintableDocument, printed on
					// the device's pre-bill printer.
					String url = "http://" + Static.Configs.serverIP + ":8081/precontoRemote";
					url = url + "?bill=" + conto.contoId;
					url = url + "&operator=" + operator.id;

					POSHttpClient posHttpClient = new POSHttpClient(url);
					posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
						@Override
						public void handler(POSHttpClient.POSHttpResponse result) {

							//risposta da server centrale
							boolean printed = false;
							if(result.code == 200) {
								PrintableDocument doc = new PrintableDocument();
								String responseStr = (String) result.response;

								DeviceList.Device printer = DeviceList.getStampantePreconti(ctx);
								try {
									PrinterEscPos p;
									// The printer is chosen as Sunmi V1 or V1s first, then an open
									// Bluetooth MHE200. Otherwise printOnPos is called and a GP090
									// driver is used.
									if (Platform.isSunmiV1() || Platform.isSunmiV1s())
										p = new PrinterV1(ctx, printer);
									else if (Print.IsOpened() && MainClient.isBluetoothEnabled())
										p = new PrinterMHE200(ctx, printer);
									else {
										MainClient.getInstance().printOnPos();
										p = new PrinterGP090(ctx, printer);
									}

									// The document is assembled in order: optional shop header and
									// a blank line, the server's document, an optional non-fiscal
									// notice, a blank line, then the current date and time.
									if (Static.Configs.stampa_intestazione_preconto) {
										doc.addLines(Utils.getIntestazioneCassa());
										doc.addBlankLines(1);
									}

									Gson gson = new Gson();
									doc.addDoc(gson.fromJson(responseStr, PrintableDocument.class));

									if (Static.Configs.stampa_warning_non_fiscale) {
										doc.addBlankLines(1);
										String s = ctx.getString(R.string.get_bill);
										doc.addLine(s, new int[]{10, 0});
									}

									// add date time
									doc.addBlankLines(1);
									doc.addLine(Utils.getDateTimeString(false));
									p.print(doc);
									printed = true;

									// A failure while closing the printer is only logged. printed
									// stays true, so the bill is still marked as pre-billed.
									try {
										p.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// imposto il preconto
							if (printed)
								conto.setPreconto(true);
							else
								Utils.genericAlert(ctx, R.string.print_error);
							progressDialog.dismiss();
							refresh();
						}
					});
					posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					// Server-side printing: a 200 reply marks the bill as pre-billed and refreshes
					// the grid. A failure only alerts, without a refresh.
					String url = "http://" + Static.Configs.serverIP + ":8081/preconto";
					url = url + "?bill=" + conto.contoId;
					url = url + "&operator=" + operator.id;

					POSHttpClient posHttpClient = new POSHttpClient(url);
					posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
						@Override
						public void handler(POSHttpClient.POSHttpResponse result) {
							// chiudi progress dialog
							progressDialog.dismiss();

							if (result.code == 200) {
								// imposto il preconto
								conto.setPreconto(true);
								MainClient.getInstance().printOnPos();
								refresh();
							} else {
								Utils.genericAlert(ctx, R.string.print_error);
							}
						}
					});
					posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
				return null;
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * In non-fiscal mode it opens the printer in the background, then in onPostExecute either
	 * prints the bill documents fetched from the server locally or falls back to PayBillTask. In
	 * fiscal mode it goes straight to PayBillTask.
	 */
	protected void closeToPayBillTavolo(final Conto conto) {

		if (!Static.Configs.versione_fiscale) {

			// progress dialog...
			final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					MainClient.openBluetoothPrinter(ctx);
					return null;
				}

				@Override
				protected void onPostExecute(Void v) {
					if ((Print.IsOpened() && MainClient.isBluetoothEnabled()) || Platform.isSunmiV1() || Platform.isSunmiV1s()) {
						String url = "http://" + Static.Configs.serverIP + ":8081/getBillRemote";
						url = url + "?bill=" + conto.contoId;
						url = url + "&operator=" + conto.operatorId;
						url = url + "&table=" + conto.getTableId();

						POSHttpClient posHttpClient = new POSHttpClient(url);
						posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
							@Override
							public void handler(POSHttpClient.POSHttpResponse result) {
								// failed starts from the HTTP code and is also set by an exception
								// during printing. An exception from close is caught inside and
								// does not set it.
								boolean failed = result.code != 200;
								if (result.code == 200) {
									PrintableDocument doc = new PrintableDocument();
									String responseStr = (String) result.response;

									DeviceList.Device printer = DeviceList.getStampantePreconti(ctx);
									try {
										PrinterEscPos p;
										if (Platform.isSunmiV1() || Platform.isSunmiV1s())
											p = new PrinterV1(ctx, printer);
										else if (Print.IsOpened() && MainClient.isBluetoothEnabled())
											p = new PrinterMHE200(ctx, printer);
										else {
											p = new PrinterGP090(ctx, printer);
											MainClient.getInstance().printOnPos();
										}

										Gson gson = new Gson();

										// A TypeToken is needed because the reply is a JSON array
										// of documents, and Java erases the list's element type at
										// runtime. An empty body parses to null, the loop then
										// throws, and the catch marks the print as failed.
										Type type = new TypeToken<List<PrintableDocument>>() {
										}.getType();
										ArrayList<PrintableDocument> printableDocuments = gson.fromJson(responseStr, type);
										for (PrintableDocument document : printableDocuments) {
											doc.addDoc(document);
										}

										// All received documents are merged into one, printed, and
										// the paper cut once at the end.
										p.print(doc);

										p.cut();
										try {
											p.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
										failed = true;
									}
								}

								// imposto il preconto
								if (!failed)
									conto.setPreconto(true);
								else
									Utils.genericAlert(ctx, R.string.print_error);
								// chiudi progress dialog
								progressDialog.dismiss();
								refresh();
							}
						});
						posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					} else {
						// Without a local printer, the dialog is closed before PayBillTask starts,
						// and that task shows its own progress.
						progressDialog.dismiss();
						(new PayBillTask(ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server),
								conto, ctx, null, operator)).execute();
						MainClient.getInstance().printOnPos();
					}
				}
			};

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			PayBillTask payBillTask = new PayBillTask(ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server), conto, ctx, null, operator);
			payBillTask.execute();
		}
	}

	protected void moveTavolo(Conto conto) {
		// The action bar label reads, for example, "Move Table 5", built from the table string
		// resource and the bill's table description.
		iniziaSpostamento(conto, ctx.getString(R.string.table) + " " + conto.getTableDescription());
	}

	/* inizia lo spostamento da un tavolo a un altro */
	private void iniziaSpostamento(Conto conto, String labelText) {
		// From here until the move completes or is cancelled, table taps are treated as move
		// destinations.
		showActionBar(true, labelText);
		contoDaSpostare = conto;
	}

	/**
	 * Hides the bar and forgets the source bill; gridLock is left as it is.
	 */
	public void annullaSpostamento() {
		showActionBar(false, null);
		contoDaSpostare = null;
	}

	/**
	 * The order matters. The move state is cleared and the grid unlocked before the server is told
	 * and the grid refreshed, so the refreshed click path is not treated as another move.
	 */
	public void completaSpostamento(Conto contoSrc, Conto contoDest) {

		showActionBar(false, null);
		contoDaSpostare = null;
		gridLock = false; /* riabilita il gridView delle griglie */
		notificaSpostamento(contoSrc, contoDest);
		updateTavoloFromServer();
	}

	/**
	 * Fire-and-forget GET that reports the move. msg is URL-encoded as UTF-8, so "Move: 1->2" is
	 * sent as "Move%3A+1-%3E2". If encoding fails, msg is simply omitted, and the reply is
	 * ignored.
	 */
	private void notificaSpostamento(Conto contoSrc, Conto contoDest) {
		String url = "http://" + Static.Configs.serverIP + ":8081/movement";
		url = url + "?src=" + contoSrc.contoId;
		url = url + "&dest=" + contoDest.contoId;
		String descr = ctx.getString(R.string.spostamento) + ": " + contoSrc.getNomeConto() + "->" + contoDest.getNomeConto();
		try {
			url = url + "&msg=" + URLEncoder.encode(descr, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		POSHttpClient posHttpClient = new POSHttpClient(url);
		posHttpClient.setResultHandler(new POSHttpClient.ResultHandler() {
			@Override
			public void handler(POSHttpClient.POSHttpResponse result) {
				// non faccio nulla
			}
		});
		posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

	}

	/**
	 * Visibility follows show. The label is rewritten on every call, including when the bar is
	 * being hidden.
	 */
	private void showActionBar(boolean show, String labelText) {
		actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
		actionBarLabel.setText(ctx.getString(R.string.move) + " " + labelText);
	}

	protected void ristampaComanda(Conto conto, boolean split) {
		// Reprint is handed entirely to ReprintComandaTask.
		ReprintComandaTask reprintComandaTask = new ReprintComandaTask(conto, ctx, operator);

		reprintComandaTask.execute();
	}

	/**
	 * Popup listing every open bill of a table, plus an "add" item. The icon is chosen by
	 * priority: locked, then pre-billed, then to-go, then served. A bill without a nickname is
	 * labelled from the table and its 1-based position, e.g. table "7", second bill gives "7 / 2".
	 */
	boolean showContiApertiMenu(final int position, View v) {
		if (v == null)
			return true;

		final TableGrid.TableStruct.TableItem tavoloSeleziatoTable = tableStruct.tables.get(position);

		QuickAction actionPopup = new QuickAction(ctx, 0);

		ListaConti lc = tableStruct.tables.get(position).contiAperti;
		for (int i = 0; i < lc.size(); i++) {
			String label = lc.get(i).nickname;
			if (label == null || label.length() == 0)
				label = tavoloSeleziatoTable.descr + " / " + (i + 1);
			Drawable icon = getResources().getDrawable(R.drawable.table_status_servito);

			if (lc.get(i).isLocked())
				icon = getResources().getDrawable(R.drawable.table_status_occupato);
			else if (lc.get(i).preconto)
				icon = getResources().getDrawable(R.drawable.table_status_preconto);
			else if (lc.get(i).togo)
				icon = getResources().getDrawable(R.drawable.table_status_togo);
			else
				icon = getResources().getDrawable(R.drawable.table_status_servito);

			// Each item's id is the bill id from getIndex(i), which later reaches new
			// Conto(actionId) or showTableGridMenu.
			actionPopup.addActionItem(new ActionItem((int) tableStruct.tables.get(position).contiAperti.getIndex(i), label, icon), 100);
		}

		// The add item uses id -1, which splits the table to create a new bill.
		actionPopup.addActionItem(new ActionItem(-1, ctx.getString(R.string.add), getResources().getDrawable(R.drawable.add_circle_white)));

		actionPopup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, long actionId) {
				// An id of 0 is ignored.
				if (actionId != 0)
				{
					if (actionId == -1) {
						splitTable(tavoloSeleziatoTable);
					} else if (contoDaSpostare != null) {
						Conto conto = tableStruct.tables.get(position).contiAperti.get(pos);

						conto.setSplitted(true);
						transferAccountToExistingAccount(contoDaSpostare, conto);
					} else {
						// Opening an existing bill locks the grid until the order screen's flow
						// releases it.
						gridLock = true;
						Conto conto = new Conto(actionId);
						enterExistingComanda(conto);
					}
				}
			}
		});

		actionPopup.setOnActionItemLongClickListener(new QuickAction.OnActionItemLongClickListener() {
			@Override
			public void onItemLongClick(QuickAction source, int pos, long actionId) {
				// Long-pressing a bill opens its action menu with split=true, so the split item is
				// hidden there.
				if (actionId > 0) {
					showTableGridMenu(position, actionId, v, true);
				}
			}
		});

		actionPopup.show(v);
		return true;
	}

	/**
	 * si entra nell'activity ordini per un conto esistente
	 */
	private void enterExistingComanda(Conto conversazioneAperta) {
		// Opens the order screen by table id and nickname. enterNewComanda passes a null nickname
		// to start a fresh bill.
		GetComandaTask getComandaTask = new GetComandaTask(conversazioneAperta.getTableId(), conversazioneAperta.nickname, ctx, operator);
		getComandaTask.execute();
	}

	/**
	 * si entra nell'activity ordini per un nuovo conto
	 */
	private void enterNewComanda(int tableId) {
		GetComandaTask getComandaTask = new GetComandaTask(tableId, null, ctx, operator);
		getComandaTask.execute();
	}

	/**
	 * esegue lo spostamento su un tavolo senza conto
	 */
	private void transferAccountToNewAccount(Conto contoSrc, int destTableId) {

		// Moving to the source's own table is refused with an alert, and the grid is unlocked
		// because no task will do it.
		if (contoSrc.getTableId() == destTableId) {
			Utils.genericAlert(ctx, ctx.getString(R.string.same_table));
			unlockGrid();
		} else {
			new MoveTavoloTask(getContext(), contoSrc, destTableId, (Activity) ctx, operator).execute();
		}
	}

	/**
	 * esegue lo spostamento da un tavolo a un altro
	 */
	private void transferAccountToExistingAccount(final Conto contoSrc, final Conto destConto) {

		boolean destTableExists = (destConto != null);

		// A move onto the same bill is refused, and the grid unlocked.
		if (contoSrc.contoId == destConto.contoId) {
			Utils.genericAlert(ctx, ctx.getString(R.string.same_table));
			unlockGrid();

		} else if (destTableExists == true) {
			// se il tavolo di destinazione è occupato, chiedi conferma...
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ctx);
			// An occupied destination needs confirmation. Confirming runs MoveTavoloTask with its
			// last flag true; cancelling unlocks the grid.
			builder.setMessage(
					ctx.getString(R.string.table_busy))
					.setPositiveButton(
							ctx.getString(R.string.move_anyway),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.cancel();
									MoveTavoloTask moveTavoloTask = new MoveTavoloTask(getContext(), contoSrc, destConto,
											(Activity) ctx, operator, true);
									moveTavoloTask.execute();
								}
							})
					.setNegativeButton(
							ctx.getString(R.string.annulla),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									unlockGrid();
									dialog.cancel();
								}
							});

			builder.create().show();
		} else if (destTableExists == false) {

			MoveTavoloTask moveTavoloTask = new MoveTavoloTask(getContext(), contoSrc, destConto,
					(Activity) ctx, operator, false);
			moveTavoloTask.execute();
		}
	}

	@Override
	public void onSyncEnded() {
		// selCrit 4 makes updateTavolo reset the room selection; any other value keeps it.
		boolean resetRoom = (selCrit == 4);
		if (resetRoom) {
			updateTavolo(true);
		} else {
			updateTavolo(false);
		}

		// Unlocking must come before the replay below, since onTableClick returns early while
		// gridLock is true.
		unlockGrid();

		// fare la scelta in base ai click di prima
		if (tableItemClick != null) {
			// The stored click is consumed once and cleared, so later syncs do not replay it.
			if (!tableItemClick.longClick) {
				onTableClick(tableItemClick.position, tableItemClick.view);
			} else { // long click
				onTableLongClick(tableItemClick.position, tableItemClick.view);
			}
			tableItemClick = null;
		}
		// isCash is cleared before refreshing, so the extra refresh after a payment happens once
		// and does not loop.
		if (isCash) {
			isCash = false;
			updateTavoloFromServer();
		}
	}

	public void unlockGrid() {
		this.gridLock = false;
	}

	/**
	 * Handles a replayed tap. It records the position even when the grid is locked, then takes the
	 * lock. With restrict_table on, a non-admin may only open a table whose first bill is theirs.
	 * A table with several bills shows the bill popup instead.
	 */
	private void onTableClick(int position, View v) {
		if (tableStruct == null || tableStruct.tables.get(position) == null)
			return;

		positionTableClicked = position;

		if (gridLock)
			return;
		gridLock = true; /*
						 * ATTENZIONE: se esco in modo anomalo da lì gridLock resta lockato!
						 */
		Conto conto = null;
		if (tableStruct.tables.get(position).contiAperti != null
				&& tableStruct.tables.get(position).contiAperti.size() > 0) {
			conto = tableStruct.tables.get(position).contiAperti.get(0);
			if (Static.Configs.restrict_table && !operator.admin &&
					conto.operatorId != operator.id) {
				Utils.genericAlert(ctx, ctx.getString(R.string.operator_not_allowed));
				gridLock = false;
				return;
			}
		}

		if (tableStruct.tables.get(position).contiAperti.size() > 1) {
			showContiApertiMenu(position, v);
			gridLock = false;
		} else {
			final int tableID = tableStruct.tables.get(position).id;
			// conto may be null here, and the branches below treat that as a free table (new
			// order, or move onto an empty table).
			conto = tableStruct.tables.get(position).contiAperti.get(0);

			// Without any category, no order can be taken, so it alerts and releases the lock.
			if (!checkConfiguration()) {
				// prompt configuration alert
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(ctx.getString(R.string.not_configured))
						.setNeutralButton(ctx.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				builder.create().show();
				gridLock = false;
			} else if (contoDaSpostare != null) {
				if (conto != null) { // occupato
					transferAccountToExistingAccount(contoDaSpostare, conto);
				} else {
					transferAccountToNewAccount(contoDaSpostare, tableID);
				}
			} else if (conto != null) {
				enterExistingComanda(conto);
			} else {
				enterNewComanda(tableID);
			}
		}
	}

	// LONGCLICK
	public void onTableLongClick(final int position, View v) {
		// The long-press path does not use gridLock. It still records the position, which payment
		// later relies on.
		positionTableClicked = position;

		if (tableStruct.tables.get(position).tableLocked)
			return;

		// An empty table only offers opening a TAD session, and only while TAD is active.
		if (tableStruct.tables.get(position).contiAperti.size() == 0) {
			boolean tad_is_active = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SYSTEM_TAD_STATUS, "").equals("active");
			if(Customization.tadSupport && tad_is_active)
				showTadTableMenu(tableStruct.tables.get(position), v);
		} else {
			int table_id = tableStruct.tables.get(position).id;
			// The restriction check reloads the table's bills rather than using the cached grid
			// data.
			ListaConti lc = new ListaConti(table_id, false, operator.id);

			// controllo che l'operatore abbia i permessi per il tavolo
			if (lc.size() > 0) {
				Conto conto = lc.get(0);
				if (Static.Configs.restrict_table && !operator.admin && conto.operatorId != operator.id) {
					Utils.genericAlert(ctx, ctx.getString(R.string.operator_not_allowed));
					return;
				}
			}

			if (tableStruct.tables.get(position).contiAperti.size() > 1) {
				showContiApertiMenu(position, v);
			} else {
				// A single bill goes straight to its action menu, using the id of the first bill.
				showTableGridMenu(position, tableStruct.tables.get(position).contiAperti.getIndex(0), v, false);
			}
		}

	}


	/**
	 * One-item menu; choosing it starts a TAD session for this table. Locked tables get no menu.
	 */
	private boolean showTadTableMenu(final TableGrid.TableStruct.TableItem table, View v) {
		if (table.tableLocked) return true;
		QuickAction actionPopup = new QuickAction(ctx, 0);

		actionPopup.addActionItem(new ActionItem(0, ctx.getString(R.string.tad_open_session),
				getResources().getDrawable(R.drawable.pin_white)), 2);
		actionPopup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, long actionId) {
				switch ((int) actionId) {
					case 0:
						tadSessionStart(table.id);
						break;
				}
			}
		});
		actionPopup.show(v);
		return true;
	}

	void doPagaConto(Conto conto, TenderItem paymentMode) {
		// Plain payment without a payment date or STAN.
		doPagaConto(conto, paymentMode, null, null);
	}

	/**
	 * Posts the payment as JSON to the server. date and stan are included only when non-empty, and
	 * locked_by carries this device's Android id. If building the JSON throws, the request is
	 * still sent with the fields added so far.
	 */
	void doPagaConto(final Conto conto, final TenderItem paymentMode, String pagamentoDate, String stan)  {
		String url = "http://" + Static.Configs.serverIP + ":8081/payBill";
		JSONObject posted_data = new JSONObject();

		try {
			posted_data.put("contoId", conto.contoId);
			posted_data.put("payment", paymentMode.paymentIndex);
			posted_data.put("operator", operator.id);
			posted_data.put("locked_by", Utils.getAndroidId());
			posted_data.put("remotePrint", 0);
			if (pagamentoDate != null && pagamentoDate.length() > 0)
				posted_data.put("date", pagamentoDate);
			if (stan != null && stan.length() > 0)
				posted_data.put("stan", stan);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);

		// 1 = richiesta POST
		POSHttpClient posHttpClient = new POSHttpClient(1, posted_data.toString(),
				url);

		posHttpClient.setResultHandler(
				new POSHttpClient.ResultHandler() {

					@Override
					public void handler(POSHttpClient.POSHttpResponse result) {

						if (progressDialog != null)
							progressDialog.dismiss();

						// On success the bill is flagged as pre-billed. The grid is refreshed on
						// both outcomes so it reflects the server's state.
						if (result.code == 200) {
							// mando in preconto il preconto...
							conto.setPreconto(true);
							refresh();
						} else {
							Utils.IOErrorAlert(ctx);
							refresh();
						}
					}
				}
		);
		posHttpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	private Boolean canManageDailyStock(ProductList.Product product) {
		// A missing product is never stock-managed.
		if (product != null) {
			return canManageDailyStock(product.product_category, product.saleMeasure);
		} else {
			return false;
		}
	}

	/**
	 * @return true for Products on POS DailyStock
	 */
	private Boolean canManageDailyStock(long category, int saleMeasure) {
		// True only for a product with a positive category sold by the unit: category 3 with
		// saleMeasure 0 passes, while category 0 or saleMeasure 1 fails.
		return category > 0L && saleMeasure == 0;
	}

	/**
	 * Success is ignored. An error shows a toast such as "<daily stock> <update> <failure>: <name>
	 * 2 <units>", with the singular unit word when quantity is 1.
	 */
	private void maybeIncreaseProductDailyStock(ProductList.Product product, final int quantity) {
		dailyStockManager.increaseDailyStock(product.id, quantity, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
			@Override
			public void error(DailyStockManager.DailyStockErrorType errorType) {
				String units = (quantity == 1) ? getContext().getString(R.string.unit) : getContext().getString(R.string.units);
				String updateFailureStr = String.format("%s %s", getContext().getString(R.string.update), getContext().getString(R.string.failure));
				String errorMessage = String.format("%s %s: %s %d %s",
					getContext().getString(R.string.daily_stock), updateFailureStr, product.name, quantity, units);
				Utils.errorToast(getContext(), errorMessage);
			}

			@Override
			public void success(DailyStockManager.Dto dto) {
			}
		});
	}

	/**
	 * Restore products quantities
	 *
	 * @param products restored products
	 */
	public void restoreDailyStock(List<Integer> products) {
		// The manager is created on first use, so this is the entry point for stock restoration.
		if (dailyStockManager == null) {
			dailyStockManager = new DailyStockManager();
		}
		// Repeated ids in the list mean quantity, e.g. [5, 5, 9] restores 2 units of product 5 and
		// 1 of product 9. An empty list restores nothing.
		Map<Integer, Integer> produtsMap = getProductQty(products);
		for (Map.Entry<Integer, Integer> pair : produtsMap.entrySet()) {
			ProductList.Product product = ProductList.getProductById(pair.getKey());
			if (product != null && canManageDailyStock(product)) {
				maybeIncreaseProductDailyStock(product, pair.getValue());
			}
		}
	}

	/**
	 * Counts occurrences of each product id in a HashMap, adding 1 per repeat.
	 */
	private static Map<Integer, Integer> getProductQty(List<Integer> list) {
		Map<Integer, Integer> qtyMap = new HashMap<>();
		for (Integer productId : list) {
			if (qtyMap.containsKey(productId)) {
				qtyMap.put(productId, qtyMap.get(productId) + 1);
			} else {
				qtyMap.put(productId, 1);
			}
		}
		return qtyMap;
	}

	/**
	 * Pending click awaiting the next sync. A newer tap before the sync ends replaces it, and
	 * onSyncEnded clears it after replaying.
	 */
	private TableItemClick tableItemClick = null;

	/**
	 * Remembers the grid position, the tapped view (used to anchor popups) and whether the press
	 * was long.
	 */
	private class TableItemClick {
		public TableItemClick(int position, View view) {
			this.position = position;
			this.view = view;
		}

		int position;
		public boolean longClick = false;
		View view;
	}

	/**
	 * Set when a tender is chosen and consumed by onSyncEnded to trigger one extra server refresh.
	 */
	private boolean isCash = false;

}
