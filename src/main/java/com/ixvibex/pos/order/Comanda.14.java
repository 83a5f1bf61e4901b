package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.SA.SAFidelityCard;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.fiscalprinter.TenderTable;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.print.PrintCancellazioneTask;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.ui.components.PaymentDialog;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Comanda extends ActivityWithTableGrid {

    String comandaSQLSelect;
    DeletedItemList deletedItemList;
    private Dialog dialog;
    SmoothViewPager listViewPager;
	
	SQLiteDatabase dataBase=null;

	Conto currentConto = null;
	TenderItem currentTender = null;
	int countMode = 1;
	boolean payed = false;
	boolean partMoved = false;
	boolean itemRemoved = false;
    boolean itemInserted = false;
    boolean itemChanged = false;
    public String stampaProCapite = null;

    int progressivoComanda = 0;

	OperatorList.Operator operator;

    boolean nfcIntentProcessing = false;
    public SAFidelityCard card = null;

	public class LeftViewPage2 extends LinearLayout {

		Context ctx;
		ComandaLeftAdapter adapter;
		
		TableRow headerRow;
		TextView divisionLabel; 
		TextView divider;
		TextView proCapiteLabel;
		View dividiSep;
		TextView header;
		TextView header1;
		
		ImageButton dividiPiu;
		ImageButton dividiMeno;
		ImageButton abbuonoTotaleBtn;
		Button resetIncassoBtn;
		ImageButton abbuonoProCapiteBtn;
	
		Button incassaBtn;
		Button precontoBtn;
		Button pagaContoBtn;
		Button cambiaTavoloBtn;
		Button proCapiteBtn;
		Button closeCountBtn;
		Button dividiBtn;
	    ExpandableListView partList;
		
		int dividerValue = 1;
	    int countMode = 1;
	    float abbuono = 0;
        float serviceCharge = 0;
        float sum;
	    float sumTotal;
	    boolean payed = false;

        private ArrayList<Float> abbuoni;

        void refreshDivision() {
            if (abbuoni.size() > 0) {
                divisionLabel.setVisibility(View.GONE);
                abbuonoProCapiteBtn.setVisibility(View.GONE);
                abbuonoTotaleBtn.setVisibility(View.GONE);
                dividiMeno.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                dividiPiu.setVisibility(View.GONE);
                dividiSep.setVisibility(View.GONE);
                proCapiteLabel.setVisibility(View.GONE);
            }

			if( dividerValue > 1 ) {
				divisionLabel.setVisibility(View.VISIBLE);
				abbuonoProCapiteBtn.setVisibility(View.VISIBLE);
				abbuonoTotaleBtn.setVisibility(View.GONE);
				dividiMeno.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				dividiPiu.setVisibility(View.VISIBLE);
				dividiSep.setVisibility(View.VISIBLE);
				proCapiteLabel.setVisibility(View.VISIBLE);
				
				divider.setText( Integer.toString(dividerValue));
				String s = Utils.formatPrice((sum-abbuono) / (float) dividerValue);
				divisionLabel.setText(s);

                Comanda.this.stampaProCapite = ctx.getString(R.string.per_persona) + " /" + dividerValue + " : " + s;

			} else {
				divisionLabel.setVisibility(View.GONE);
				abbuonoProCapiteBtn.setVisibility(View.GONE);
				abbuonoTotaleBtn.setVisibility(View.VISIBLE);
				dividiMeno.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				dividiPiu.setVisibility(View.GONE);
				dividiSep.setVisibility(View.GONE);
				proCapiteLabel.setVisibility(View.GONE);

				if (countMode == 1 && abbuoni.size() > 0){
					abbuonoTotaleBtn.setVisibility(View.GONE);
				} else {
					abbuonoTotaleBtn.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		void refresh() {

			Comanda.ListViewPagerAdapter pagerAdapter = (Comanda.ListViewPagerAdapter) Comanda.this.listViewPager.getAdapter();
			if ( payed && ((ListViewPage) pagerAdapter.views.get(2)).comandaAdapter.sumNotPayed > 0) {

				this.payed = false;
				countMode = 0;
				abbuono = 0;

				Comanda.this.updateList();
			}
			
			header1.setVisibility(View.GONE);
			headerRow.setVisibility(View.VISIBLE);
			resetIncassoBtn.setVisibility(View.GONE);
			if(payed) {
				resetIncassoBtn.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill_cashed));
            } else if(countMode == 1) {
                header.setVisibility(View.VISIBLE);
                header1.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill));
                header1.setText(getString(R.string.bill));
            } else {
                header.setVisibility(View.VISIBLE);
                header1.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill));
                header1.setText(getString(R.string.bill_partial));
            }
			
			if (countMode == 1) {
				partList.setVisibility(View.GONE);

				dividiBtn.setVisibility(View.VISIBLE);
				incassaBtn.setVisibility(View.GONE);
				if (!payed)
					precontoBtn.setVisibility(View.VISIBLE);
				else
					precontoBtn.setVisibility(View.GONE);
				pagaContoBtn.setVisibility(View.VISIBLE);
				cambiaTavoloBtn.setVisibility(View.GONE);
				closeCountBtn.setVisibility(View.VISIBLE);
			} else {
				partList.setVisibility(View.VISIBLE);
				
				dividiBtn.setVisibility(View.GONE);
				pagaContoBtn.setVisibility(View.VISIBLE);
				incassaBtn.setVisibility(View.VISIBLE);
				
				precontoBtn.setVisibility(View.GONE);
				if (adapter.sum > 0)
					cambiaTavoloBtn.setVisibility(View.VISIBLE);
				else
					cambiaTavoloBtn.setVisibility(View.GONE);
				closeCountBtn.setVisibility(View.GONE);
			}
			
			if(countMode == 1)
				dividiBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dividi_white, 0, 0);
			else
				dividiBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dividi_white_off, 0, 0);
			
			if(dividerValue == 1)
				proCapiteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pro_capite_white, 0, 0);
			else
				proCapiteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pro_capite_white_off, 0, 0);

			if (payed || countMode != 1)
				proCapiteBtn.setVisibility(View.GONE);
			else
				proCapiteBtn.setVisibility(View.VISIBLE);
			
			dividiBtn.setVisibility(View.VISIBLE);
			if(dividerValue > 1)
				dividiBtn.setVisibility(View.GONE);
			if(payed)
				dividiBtn.setVisibility(View.GONE);
	
			refreshTotal();
			refreshRebate();
			refreshDivision();
		}		

        /**
         * This method open a dialog for payment, basically it set how the payment need
         * to be executed (cash, credit card, rch pay, etc...).
         */
        private void openPaymentDialog() {
            // Get the tender.
            TenderTable t = new TenderTable();
            t.loadTenderTable(true, true);

            ArrayList<Integer> accepted = new ArrayList<Integer>();
            ArrayList<Integer> unavailable = new ArrayList<Integer>();
            unavailable.add(6);
            for (int i = 1; i < t.size(); i++) {
                TenderItem tmpt = t.getTender(i);

                if(tmpt.buoni_pasto
                        || tmpt.isNonRiscosso()
                        || (tmpt.paymentDescription != null && tmpt.isFidelity())
                        || (tmpt.paymentDescription != null && tmpt.paymentDescription.equals("scissione pagamenti IVA"))
                        ) {
                    accepted.add(tmpt.paymentIndex);
                } else if(tmpt.paymentProcedure != 0 && tmpt.paymentProcedure != 14) {
                    accepted.add(tmpt.paymentIndex);
                }
            }

            PaymentDialog dialog = new PaymentDialog(ctx, accepted, unavailable);
            dialog.setOptions(false, false, false);
            dialog.setOnSelectTenderListener((tender, scissione, forzaContoZero) -> {
                dialog.dismiss();

                // If is RCH Payment, launch custom activity
                if(tender.paymentProcedure == 14) {
                    // Payment with rchpay
                    Comanda.this.currentTender = tender;

                    // Total - hackya per problemi di precisione sui float
                    long amount_total = (long) (sumTotal * 100);
                    // If is set use the amount of the splitted bill
                    long amount_value = (adapter.sum > 0) ? (long) (adapter.sum * 100) : amount_total;

                    Intent intent = new Intent();
                    intent.setClassName("com.rch.rchpay", "com.rch.payments.app.PaymentActivity");

                    // Prepare the intent and check if exists
                    intent.putExtra("amount", amount_value);
                    intent.putExtra("paymentType", tender.type);
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(list.size() > 0) startActivityForResult(intent, 1);
                    else Utils.genericAlert(ctx, "App RCH PayBox non installata");
                } else {
                    // Check if the bill is being split
                    if (adapter.sum > 0) {
                        splitConto(tender.paymentIndex);
                    } else {
                        doPagaConto(Comanda.this.currentConto, tender.paymentIndex);
                    }
                }
            });

            dialog.show();
        }

		void doPagaConto(Conto c, int index) {
            doPagaConto(c, index, null, null);
        }

		void doPagaConto(final Conto conto, int index, final String dateTime, final String stan) {
			
			
			if(!Utils.isInLimiteScontrino((float) conto.calcBillAmount())) {
				Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_scontrino));
				return;
			}

			if(!Utils.isBillOkForPayment(ctx, conto, operator.id))
				return;
			
			 Cursor cursor = 
						dataBase.query("comanda_,phase", new String[]{"comanda_phase","phase_descr"},
								comandaSQLSelect + " AND comanda_phase = phase_index AND comanda_sent = 0",
								null,
								"comanda_phase",
								null,
								"phase_index");
			 
			 final int count_not_sent = cursor.getCount();
			 int phase = 0;
			 if(cursor.moveToFirst()) {
				 phase = cursor.getInt(0);
			 }
			 cursor.close();
			 
			 if(count_not_sent > 0 || partMoved || itemRemoved || itemInserted || itemChanged) {
				ContentValues cv = new ContentValues();
				cv.put("comanda_phase_time", (int)(System.currentTimeMillis()/1000));
				cv.put("comanda_sent", 1);
				cv.put("comanda_saved", 1);
				Static.updateDB("comanda", cv, comandaSQLSelect + " AND comanda_sent = 0 AND comanda_phase = " + phase);
			 }
			
			SerialComanda comanda = new SerialComanda(conto, operator.id, progressivoComanda);

            Gson gson = new Gson();
            String url = "http://"+Static.Configs.serverIP+":8081"+"/setBill";

            JSONObject params = new JSONObject();
            try {
                params.put("serialComanda", gson.toJson(comanda));
                params.put("payment", index);
                params.put("operator", operator.id);


                // SA - FIDELITY ALLDAY
                if(card != null) {
                params.put("cardId", card.getIdCard());
                    ArrayList<String> text = card.getRecepitLines(ctx);
                if (text != null && text.size() > 0)
                        params.put("extraLines", gson.toJson(text));
                }
                // FINE - SA - FIDELITY ALLDAY

                params.put("remotePrint", 0);

                if (dateTime != null && dateTime.length() > 0)
                    params.put("date", dateTime);

                if (stan != null && stan.length() > 0)
                    params.put("stan", stan);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
            POSHttpClient task = new POSHttpClient(1, params.toString(), url);
            task.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse result) {

                    /* Hide the progress dialog */
                    if (progressDialog != null) progressDialog.dismiss();

                    if (result.code == 200) {
                        String message;

                        if(!(result.response instanceof String) || result.response.equals("ok")) {
                            closeConto(conto);
                        } else {
                            // the server reports an error message
                            message = ((String) result.response).split(String.valueOf('\u0007'))[0];
                            if(message != null && message.length() > 0) {

                                Log.d("DEBUG", message);

                                final String msg = message.replace("\\n", "\n");
                                if(dateTime != null && stan != null) {
                                    final CustomAlertDialog alert = new CustomAlertDialog(ctx);
                                    alert.setTitle(R.string.error);
                                    alert.setMessage(msg);
                                    alert.setIcon(R.drawable.warning_white);
                                    alert.setCancelable(false);
                                    alert.setPositiveButton(ctx.getString(R.string.retry), () -> doPagaConto(conto, index, dateTime, stan));
                                    alert.setNegativeButton(ctx.getString(R.string.close_anyway), () -> closeConto(conto));
                                } else {
                                    Utils.genericAlert(ctx, msg);
                                }
                            }
                        }
                    } else {
                        Log.d("DEBUG", "response " + (String) result.response);

                        if(dateTime != null && stan != null) {
                            final CustomAlertDialog alert = new CustomAlertDialog(ctx);
                            alert.setTitle(R.string.error);
                            alert.setMessage(ctx.getString(R.string.io_error));
                            alert.setIcon(R.drawable.warning_white);
                            alert.setCancelable(false);
                            alert.setPositiveButton(ctx.getString(R.string.retry), () -> doPagaConto(conto, index, dateTime, stan));
                            alert.setNegativeButton(ctx.getString(R.string.close_anyway), () -> closeConto(conto));
                        } else {
                            Utils.IOErrorAlert(ctx);
                        }

                    }
                }
            });

            // Send the bill to the server
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

		}
		
		private void closeConto(Conto conto) {
			String titolo = Comanda.this.currentConto.getTavoloLogString(ctx);
			if(deletedItemList != null && deletedItemList.size() > 0){
				PrintCancellazioneTask app = new PrintCancellazioneTask(ctx, titolo, deletedItemList, operator);
				app.execute();
			}

			conto.setPreconto(true);
			Intent intent = new Intent();
			setResult(MainClient.COMANDA_CODE, intent);
			finish();
			logCancellazioneItem(deletedItemList);
			resetListino();
		}

		void resetIncassoWithConfirm() {
			

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
			 
 
 
			AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.conto_parzialmente_incassato)).setCancelable(false).setPositiveButton(ctx.getString(R.string.annulla),new DialogInterface.OnClickListener() {               
			public void onClick(DialogInterface dialog,int id) {
			    dialog.cancel();
			    backToGlobalForced();
			    }
			  }).setNegativeButton(ctx.getString(R.string.continua),new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    dialog.cancel();
			    }
			  }).create();
			 
			alertDialog.show();
		}

        // SA - FIDELITY ALLDAY
        private void handleIntent(Intent intent) {

            // Ignore the intent while a card is being processed
            if(nfcIntentProcessing) return;
            nfcIntentProcessing = true;

			Tag tag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
            MifareClassic mfc = MifareClassic.get(tag);

			try {
                mfc.connect();

                // SA - Fidelity Alldat
                // Create a new card
                card = new SAFidelityCard(mfc);

                MainClient.getInstance().cardId = card.getIdCard();

                int requestedAmount = Math.round(100 * (sum - abbuono + serviceCharge));
                if(card.getResiduo() >= requestedAmount) {

                    // Charge the amount on the card
                    card.incrementTotale(requestedAmount);

                    // Alert
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                    AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.payment_done)
                            + "\n" + ctx.getString(R.string.card_residual_amount) + ":" +
                            Utils.formatPrice((double)card.getResiduo() / 100.0)).setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // FIDELITY SA
                            TenderTable t = new TenderTable();
                            t.loadTenderTable(true, true);
                            TenderItem tmpt = t.getTenderFidelitySA();
                            doPagaConto(Comanda.this.currentConto, tmpt.paymentIndex);
                            return;
                        }
                    }).create();
                    alertDialog.show();

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                    AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.no_credit)
                            + "\n" + ctx.getString(R.string.card_residual_amount) + ":" +
							Utils.formatPrice((double)card.getResiduo() / 100.0)).setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int which) {
                            nfcIntentProcessing = false;
                        }
                    }).create();
                    alertDialog.show();
                }

            // SA FINE FIDELITY ALLDAY
            } catch (IOException e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.invalid_card)).
                        setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        nfcIntentProcessing = false;
                    }
                }).create();
                alertDialog.show();
           }
        }
        // - LETTORE CARTA FEDELTA' SA -
	}// LEFT VIEW PAGE 2

}
