package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.SetPreBillTask;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.fiscalprinter.TenderTable;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.ui.ChangeDialog;
import com.ixvibex.pos.ui.RebateDialog;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;
import java.util.ArrayList;

import print.Print;

public class Comanda extends ActivityWithTableGrid {

    final Comanda my = this;
    private Dialog dialog;

    Conto currentConto = null;
    String specifyRoom = null;
    OperatorList.Operator operator;
    int operatorId = 0;

    int proCapiteDividerValue = 1;
    int countMode = 1;
    boolean payed = false;

    boolean partMoved = false;
    boolean itemRemoved = false;
    boolean itemInserted = false;
    boolean itemChanged = false;

    public String stampaProCapite = null;

    LeftViewPagerAdapter leftViewPagerAdapter;
    ListViewPagerAdapter listViewPagerAdapter;

    public class LeftViewPage2 extends LinearLayout {

        Context ctx;
        TextView sumLabel;
        TextView divisionLabel;
        float sum;

        int dividerValue = 1, dividerMin = 1, dividerMax = 100;
        TextView divider;

        int countMode = 1;

        ImageButton dividiPiu;
        ImageButton dividiMeno;

        TextView contoTotale;
        TextView totaleLabel;
        float sumTotal;

        View rowAbbuono;
        TextView contoAbbuono;
        TextView percentAbbuono;

        View rowServiceCharge;
        TextView contoServiceCharge;
        TextView percentServiceCharge;

        float abbuono = 0;
        ImageButton abbuonoProCapiteBtn;
        ImageButton abbuonoTotaleBtn;
        private final View abbuonoDeleteButton;

        Button resetIncassoBtn;
        TextView proCapiteLabel;
        Button proCapiteBtn;

        Button restoBtn;
        Button dividiBtn;
        Button incassaBtn;
        Button precontoBtn;
        Button pagaContoBtn;
        Button closeCountBtn;
        Button cambiaTavoloBtn;
        boolean payed = false;

        TableRow totaleSep;
        View dividiSep;
        View rowTotale;
        TextView header;
        TextView header1;
        TableRow headerRow;
        ExpandableListView partList;
        ComandaLeftAdapter adapter;

        // abbuoni parziali
        private ArrayList<Float> abbuoni;

        public LeftViewPage2(Context ctx) {
            super(ctx);
            this.ctx = ctx;
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comanda_left_2, this);
            FontUtils.setCustomFont(findViewById(R.id.comanda_left2_layout));

            dividerValue = ((Comanda) ctx).proCapiteDividerValue;
            countMode = ((Comanda) ctx).countMode;
            payed = ((Comanda) ctx).payed;

            sumLabel = (TextView) findViewById(R.id.conto_conto);
            divisionLabel = (TextView) findViewById(R.id.conto_pro_capite);
            divider = (TextView) findViewById(R.id.divider_picker);

            dividiPiu = (ImageButton) findViewById(R.id.dividi_piu);
            dividiMeno = (ImageButton) findViewById(R.id.dividi_meno);

            abbuonoTotaleBtn = (ImageButton) findViewById(R.id.abbuono_totale_btn);
            resetIncassoBtn = (Button) findViewById(R.id.reset_incasso_btn);
            proCapiteLabel = (TextView) findViewById(R.id.pro_capite_label);

            totaleSep = (TableRow) findViewById(R.id.row_totale_sep);
            dividiSep = findViewById(R.id.dividi_sep);
            abbuonoProCapiteBtn = (ImageButton) findViewById(R.id.abbuono_pro_capite_btn);
            restoBtn = (Button) findViewById(R.id.resto_btn);
            dividiBtn = (Button) findViewById(R.id.dividi);
            incassaBtn = (Button) findViewById(R.id.incassa);
            precontoBtn = (Button) findViewById(R.id.stampa_preconto);
            pagaContoBtn = (Button) findViewById(R.id.paga_conto);
            cambiaTavoloBtn = (Button) findViewById(R.id.cambia_tavolo);
            proCapiteBtn = (Button) findViewById(R.id.pro_capite_btn);
            closeCountBtn = (Button) findViewById(R.id.close_count);
            contoTotale = (TextView) findViewById(R.id.conto_totale);
            totaleLabel = (TextView) findViewById(R.id.totale_label);
            contoAbbuono = (TextView) findViewById(R.id.conto_abbuono);
            percentAbbuono = (TextView) findViewById(R.id.percent_abbuono);
            abbuonoDeleteButton = findViewById(R.id.abbuono_delete_btn);
            contoServiceCharge = (TextView) findViewById(R.id.conto_service_charge);
            percentServiceCharge = (TextView) findViewById(R.id.percent_service_charge);
            rowTotale = findViewById(R.id.row_totale);
            rowAbbuono = findViewById(R.id.row_abbuono);
            rowServiceCharge = findViewById(R.id.row_service_charge);
            header = (TextView) findViewById(R.id.header);
            header1 = (TextView) findViewById(R.id.header1);
            headerRow = (TableRow) findViewById(R.id.header_row);
            partList = (ExpandableListView) findViewById(R.id.part_list);

            adapter = new ComandaLeftAdapter();
            partList.setAdapter(adapter);
            partList.expandGroup(0);

            divider.setText(Integer.toString(dividerValue));

            partList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    ComandaData pd = (adapter.cs.getData(groupPosition, childPosition));
                    String[] ids =  pd.item.comandaIds.split(",");
                    pd.item.comandaId = Integer.parseInt(ids[0]);
                    pd.item.comandaIds = "";
                    for(int i=1; i<ids.length; i++)
                        pd.item.comandaIds += ids[i] + (i==ids.length-1 ? "" : ",");

                    setPayed(pd, false);
                    updateList();

                    if(pd.quantity > 1) {
                        pd.setQuantity( pd.quantity - 1 );
                    }
                    else
                        adapter.cs.delData(groupPosition, childPosition);
                    adapter.calculateBill(false);
                    adapter.notifyDataSetChanged();
                    refresh();
                    return true;
                }
            });

            dividiPiu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (dividerValue < dividerMax) {
                        dividerValue++;
                        if (Static.Configs.stampa_divisione_per_coperto)
                            addProcapiteItem();
                        refresh();
                    }
                }
            });

            dividiMeno.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (dividerValue > dividerMin) {
                        dividerValue--;
                        if (Static.Configs.stampa_divisione_per_coperto)
                            removeProcapite();
                        refresh();
                    }
                }
            });

            abbuonoTotaleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // check operator permission
                    if (operator.sconti_maggiorazioni == 1) {
                        final RebateDialog rebateDlg = new RebateDialog(ctx, 1, Static.Configs.modo_tastierini_numerici);
                        rebateDlg.setInitialValue(sum);
                        rebateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (rebateDlg.isValid()) {
                                    float val;
                                    if (Static.Configs.modo_tastierini_numerici == 1)
                                        val = (float) ((double) rebateDlg.getIntValue() / (double) Math.pow(10, Static.Configs.numero_decimali));
                                    else
                                        val = rebateDlg.getFloatValue();
                                    if (updateRebate(val, 1)) {
                                        // rebate value successfully updated
                                        refreshRebate();
                                        refreshDivision();
                                        setAbbuono();
                                    }
                                }
                            }
                        });
                        rebateDlg.show();
                    } else {
                        Utils.notAuthorizedAlert(ctx);
                    }
                }
            });


            abbuonoProCapiteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // check operator permission
                    if (operator.sconti_maggiorazioni == 1) {
                        final RebateDialog rebateDlg = new RebateDialog(ctx, 0, Static.Configs.modo_tastierini_numerici);
                        rebateDlg.setInitialValue(sum / dividerValue);
                        rebateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (rebateDlg.isValid()) {
                                    float val;
                                    if (Static.Configs.modo_tastierini_numerici == 1)
                                        val = (float) ((double) rebateDlg.getIntValue() / (double) Math.pow(10, Static.Configs.numero_decimali));
                                    else
                                        val = rebateDlg.getFloatValue();

                                    if (updateRebate(val, 0)) {
                                        // rebate value successfully updated
                                        refreshRebate();
                                        refreshDivision();
                                    }
                                }
                            }
                        });
                        rebateDlg.show();
                    } else {
                        Utils.notAuthorizedAlert(ctx);
                    }
                }
            });

            restoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChangeDialog dialog = new ChangeDialog(ctx, Static.Configs.modo_tastierini_numerici);
                    dialog.setInitialValue(sum-abbuono);
                    dialog.show();
                }
            });

            dividiBtn.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ListViewPage v1 = (ListViewPage) listViewPagerAdapter.views.get(0);
                    ComandaStruct cs = v1.comandaAdapter.cs;
                    boolean all_sent = true;
                    for (int i=0; i<cs.phases.size(); i++) {
                        ArrayList<ComandaData> items = cs.phases.get(i).comandaItem;
                        if (items.size() > 0 && !items.get(0).item.sent) {
                            all_sent = false;
                            break;
                        }
                    }

                    if (all_sent == true) {
                        if (countMode == 1) {
                            countMode = 0;
                            abbuono = 0;
                            dividerValue = 1;
                            updateList();
                            refresh();
                        } else {
                            // reset incasso (include back to split)
                            if (abbuoni.size() > 0) {
                                resetIncassoWithConfirm();
                            }
                            else {
                                backToGlobal();
                            }
                        }
                    } else {
                        Utils.genericAlert(ctx, ctx.getString(R.string.split_not_allowed));
                    }
                }
            });

            resetIncassoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetIncassoWithConfirm();

                }
            });

            incassaBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    registerPayed();
                    abbuoni.add(abbuono);
                    abbuono = 0;
                    adapter.clear();
                    adapter.notifyDataSetInvalidated();
                    refreshTotal();
                    if (sumTotal == 0) {
                        payed = true;
                        countMode = 1;
                    }
                    updateList();
                    refresh();
                }
            });


            proCapiteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dividerValue == 1)
                        dividerValue = 2;
                    else
                        dividerValue = 1;
                    if (Static.Configs.stampa_divisione_per_coperto && dividerValue > 1) {
                        int quantita_copertoInserita = addProCapiteItemAndGetQuantity();
                        if (quantita_copertoInserita > 1) {
                            dividerValue = quantita_copertoInserita;
                        }
                    }
                    refresh();
                }
            });

            cambiaTavoloBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cambiaTavoloDlg();
                }
            });

            /**
             * PRE - CONTO
             */
            precontoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.estratto_conto == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();
                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }
                                if (lock_owner_operator_id == operatorId) {
                                    if (partMoved || itemRemoved || itemInserted || itemChanged) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                        builder.setTitle(ctx.getString(R.string.pre_bill_not_allowed))
                                                .setIcon(R.drawable.ic_dialog_alert_gray)
                                                .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        builder.create().show();
                                        return;
                                    }


                                    final ProgressDialog myDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            MainClient.openBluetoothPrinter(ctx);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            if (myDialog != null)
                                                myDialog.dismiss();

                                            if (Print.IsOpened() && MainClient.isBluetoothEnabled() ||
                                                    Platform.isSunmiV1() || Platform.isSunmiV1s()) {
                                                SetPreBillTask task = new SetPreBillTask(getString(R.string.wait),
                                                        getString(R.string.printing_bill),
                                                        currentConto, my, abbuono, operator, true);

                                                // send pro capite value
                                                if (Comanda.this.stampaProCapite != null)
                                                    task.setProcapite(Comanda.this.stampaProCapite);

                                                task.execute(new Void[]{});
                                            } else {
                                                String url = "http://" + Static.Configs.serverIP + ":8081/preconto";
                                                url += "?bill=" + currentConto.contoId;
                                                url += "&operator=" + operatorId;

                                                POSHttpClient q = new POSHttpClient(url);
                                                final ProgressDialog dialog = ProgressDialog.show(ctx, ctx.getString(R.string.printing), ctx.getString(R.string.wait), true);
                                                q.setResultHandler(new POSHttpClient.ResultHandler() {

                                                    @Override
                                                    public void handler(POSHttpClient.POSHttpResponse response) {
                                                        dialog.dismiss();

                                                        if (response.code == 200) {
                                                            // mark bill as prebill printed
                                                            currentConto.setPreconto(true);
                                                            closeAfterPreconto();
                                                        } else {
                                                            Utils.genericAlert(ctx, R.string.print_error);
                                                        }
                                                    }
                                                });

                                                q.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

                                                MainClient m = MainClient.getInstance();
                                                m.printOnPos();
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                }
            });
            /**
             * PAGA CONTO
             */
            pagaContoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.chiusura_conti == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return;
                    }

                    if (sumTotal < 0) {
                        Utils.genericAlert(ctx, getString(R.string.totale_negativo));
                        return;
                    }

                    if (ComandaUtils.hasNegativeProduct(ctx, currentConto)) {
                        Utils.genericAlert(ctx, getString(R.string.negative_amount_product));
                        return;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();

                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    // bill locked by different device
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }

                                if (lock_owner_operator_id == operatorId) {
                                    if (sumTotal >= 0) {
                                        if (adapter.sum > 0) {
                                            TenderTable pt = new TenderTable();
                                            pt.loadTenderTable(true, true);
                                            TenderItem defaultPayment = pt.getTender(0);
                                            splitConto(defaultPayment.paymentIndex);
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            String msg = ctx.getString(R.string.ask_pagamento_tavolo) + " " + (currentConto.getTableDescription());
                                            if (specifyRoom != null) {
                                                msg += " (" + specifyRoom + ")";
                                            }
                                            builder.setMessage(msg + "?")
                                                    .setTitle(ctx.getString(R.string.bill_load))
                                                    .setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).setAbbuono();
                                                            TenderTable pt = new TenderTable();
                                                            pt.loadTenderTable(true, true);
                                                            TenderItem defaultPayment = pt.getTender(0);
                                                            doPagaConto(currentConto, defaultPayment.paymentIndex);
                                                        }
                                                    }).setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                }
            });

            pagaContoBtn.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (operator.chiusura_conti == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return true;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();
                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    // bill locked by different device
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }

                                if (lock_owner_operator_id == operatorId) {
                                    openPaymentDialog();
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                    return true;
                }
            });

            closeCountBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.annulla_conto == 0) {
                        Utils.notAuthorizedAlert(my);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(my);
                    builder.setMessage(getString(R.string.confirm_delete_table))
                            .setTitle(getString(R.string.cancellazione))
                            .setPositiveButton(ctx.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    SerialComanda comanda = new SerialComanda(currentConto, operator.id);

                                    DeleteComandaTask task = new DeleteComandaTask(ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server), comanda, ctx, operator);
                                    task.execute(new Void[]{});
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

}
