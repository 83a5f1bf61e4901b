package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.SA.SAFidelityCard;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.print.PrintCancellazioneTask;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.tables.TableSelector;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;
import com.google.gson.Gson;
import java.text.DecimalFormat;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class Comanda extends ActivityWithTableGrid
{

    DeletedItemList deletedItemList;
    private Dialog dialog;
    SmoothViewPager listViewPager;
    OperatorList.Operator operator;
    int phaseId;
    TableSelector tableSelector;
    SQLiteDatabase dataBase = null;
    Conto currentConto = null;
    int operatorId = 0;
    int countMode = 1;

    boolean payed = false;
    DecimalFormat decimalFormat0 = new DecimalFormat("0");
    boolean partMoved = false;
    boolean itemChanged = false;
    int progressivoComanda = 0;
    public SAFidelityCard card = null;

    public class LeftViewPage2 extends LinearLayout {
        int dividerValue = 1;
        int countMode = 1;
        private ArrayList<Float> abbuoni;
        float abbuono = 0;
        // service charge
        float serviceCharge = 0;
        float sum;
        float sumTotal;
        boolean payed = false;
        Context ctx;
        TextView sumLabel;
        TableRow totaleSep;
        TextView contoTotale;
        TextView contoAbbuono;
        TextView percentAbbuono;
        private final View abbuonoDeleteButton;
        TextView contoServiceCharge;
        TextView percentServiceCharge;
        View rowTotale;
        View rowAbbuono;
        View rowServiceCharge;
        ComandaLeftAdapter adapter;

        LeftViewPage2(Context context) {
            super(context);
            ctx = context;

            // totals row under the list
            rowTotale = View.inflate(context, R.layout.total_btn, this).findViewById(R.id.total);
            totaleSep = (TableRow) rowTotale.findViewById(R.id.tot_separator);
            rowAbbuono = rowTotale.findViewById(R.id.abbuono_show);

            // Valore dell'Abbuono
            contoAbbuono = (TextView) rowTotale.findViewById(R.id.abbuono_value);

            // Percentuale Abbuono
            percentAbbuono = (TextView) rowTotale.findViewById(R.id.abbuono_percent);

            // Service charge
            rowServiceCharge = rowTotale.findViewById(R.id.boxServiceCharge);
            contoServiceCharge = rowServiceCharge.findViewById(R.id.scValue);
            percentServiceCharge = rowServiceCharge.findViewById(R.id.scPercent);

            abbuonoDeleteButton = findViewById(R.id.abbuono_delete_btn);
            contoTotale = (TextView) rowTotale.findViewById(R.id.contoTotale);

            sumLabel = (TextView) rowTotale.findViewById(R.id.tot_value);
            abbuoni = new ArrayList<Float>();
            getAbbuono();
            refreshRebate();
        }

        void setAbbuono() {
            setAbbuono(Comanda.this.currentConto.contoId);
        }

        void setAbbuono(long contoId) {
            Static.deleteDBEntry("comanda", "comanda_conto=" + contoId + " AND (comanda_type = 7 OR comanda_type = 4)");
            if (abbuono == 0) return;
            try {
                dataBase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("comanda_product", 0);
                values.put("comanda_payed", 0);
                values.put("comanda_sent", 2);
                values.put("comanda_conto", contoId);
                values.put("comanda_phase", phaseId);
                values.put("comanda_transfer_table", 0);
                values.put("comanda_descr", getString(R.string.subtotale));
                values.put("comanda_type", 4);
                values.put("comanda_cost", sumTotal);
                dataBase.insertOrThrow("comanda", null, values);
                values.clear();
                values.put("comanda_product", 0);
                values.put("comanda_payed", 0);
                values.put("comanda_sent", 2);
                values.put("comanda_conto", contoId);
                values.put("comanda_phase", phaseId);
                values.put("comanda_transfer_table", 0);
                values.put("comanda_descr", getString(R.string.abbuono));
                values.put("comanda_type", 7);
                values.put("comanda_cost", abbuono);
                dataBase.insertOrThrow("comanda", null, values);
                dataBase.setTransactionSuccessful();
            } finally {
                dataBase.endTransaction();
            }
        }

        void getAbbuono() {
            Cursor c = dataBase.query("comanda_", new String[]{"SUM(comanda_cost)"},
                    "comanda_conto=" + Comanda.this.currentConto.contoId + " AND comanda_type = 7",
                    null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    abbuono = c.getFloat(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        void addSeparedCountItem(ComandaData i) {
            adapter.add(i);
            adapter.calculateBill(false);
            adapter.notifyDataSetChanged();
            refresh();
        }

        void movePartToTable(Conto to) {
            MoveComandaTask task = new MoveComandaTask(ctx, ctx.getString(R.string.wait),
                    ctx.getString(R.string.getting_data_from_server), adapter.cs,
                    Comanda.this.currentConto, to, operator, LeftViewPage2.this);
            task.execute();
        }

        private void splitConto(int payment) {
            splitConto(payment, null, null);
        }

        private void splitConto(int payment, String dtStr, String stan) {
            Conto dest_conto = new Conto(3, currentConto.getTableId(), "a", operator.id,
                    Utils.getAndroidId());
            dest_conto.setSplitted(true);
            ArrayList<ComandaPhase> phases = adapter.cs.phases;
            ComandaPhase phase = phases.get(0);
            ContentValues values = new ContentValues();
            try {
                Static.dataBase.beginTransaction();
                for (int k = 0; k < phase.comandaItem.size(); k++) {
                    ComandaData c = phase.comandaItem.get(k);
                    if (c.item.getMenuId() != null && !c.item.getMenuId().equals("")) {
                        values.put("comanda_conto", dest_conto.contoId);
                        values.put("comanda_transfer_table", 1);
                        values.put("comanda_payed", 0);
                        dataBase.update("comanda", values, "comanda_menu_id = ?", new String[]{c.item.getMenuId()});
                    } else {
                        String[] ids = c.item.comandaIds.split(",");
                        for (int x = 0; x < ids.length; x++) {
                            values.put("comanda_conto", dest_conto.contoId);
                            values.put("comanda_transfer_table", 1);
                            values.put("comanda_payed", 0);
                            dataBase.update("comanda", values, "_id = " + ids[x], null);
                        }
                    }
                }
                Static.dataBase.setTransactionSuccessful();
            } finally {
                Static.dataBase.endTransaction();
            }

            SerialComanda cCedente = new SerialComanda(currentConto, operator.id, progressivoComanda);
            SerialComanda cAccettante = new SerialComanda(dest_conto, operator.id, 1L);
            Gson gson = new Gson();
            String url = "http://" + Static.Configs.serverIP + ":8081/splitBill";

            if (cCedente.size() == 0)
                url += "?unlock=true";
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("serialComandaConto", gson.toJson(cCedente));
                jsonObj.put("serialComandaSplit", gson.toJson(cAccettante));
                jsonObj.put("payment", payment);
                jsonObj.put("operator", operator.id);
                if (card != null) {
                    jsonObj.put("cardId", card.getIdCard());
                    ArrayList<String> textRecepit = card.getRecepitLines(ctx);
                    if (textRecepit != null && textRecepit.size() > 0) {
                        jsonObj.put("recepitLines", gson.toJson(textRecepit));
                    }
                }
                if (dtStr != null && dtStr.length() > 0)
                    jsonObj.put("date", dtStr);
                if (stan != null && stan.length() > 0)
                    jsonObj.put("stan", stan);
                try {
                    jsonObj.put("remotePrint", 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
            final ProgressDialog progressDialog = ProgressDialog.show(ctx,
                    ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
            POSHttpClient client = new POSHttpClient(1,
                    jsonObj.toString(), url);
            client.setResultHandler(new POSHttpClient.ResultHandler() {

                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (response.code == 200) {
                        if (response.response instanceof String &&
                                !(((String) response.response).equals("ok"))) {

                            String[] parts = ((String) response.response).split(String.valueOf('\007'));
                            String s = parts[0];
                            if (s != null && s.length() > 0) {
                                Log.d("DEBUG", s);
                                s = s.replace("\\n", "\n");
                                if (dtStr != null && stan != null) {
                                    CustomAlertDialog builder = new CustomAlertDialog(ctx);
                                    builder.setTitle(R.string.error);
                                    builder.setMessage(s);
                                    builder.setIcon(R.drawable.warning_white);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(ctx.getString(R.string.retry),
                                            () -> {
                                                splitConto(payment, dtStr, stan);
                                            });
                                    builder.setNegativeButton(ctx.getString(R.string.close_anyway),
                                            () -> {
                                                closeSplitconto();
                                            });
                                } else {
                                    Utils.genericAlert(ctx, s);
                                }
                            }

                        } else {
                            closeSplitconto();
                        }
                    } else {
                        Log.d("DEBUG", "response " + (String) response.response);
                        if (dtStr != null && stan != null) {
                            CustomAlertDialog builder = new CustomAlertDialog(ctx);
                            builder.setTitle(R.string.error);
                            builder.setMessage(ctx.getString(R.string.io_error));
                            builder.setIcon(R.drawable.warning_white);
                            builder.setCancelable(false);
                            builder.setPositiveButton(ctx.getString(R.string.retry),
                                    () -> {
                                        splitConto(payment, dtStr, stan);
                                    });
                            builder.setNegativeButton(ctx.getString(R.string.close_anyway),
                                    () -> {
                                        closeSplitconto();
                                    });
                        } else {
                            Utils.IOErrorAlert(ctx);
                        }
                    }
                }
            });
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void closeSplitconto() {
            String dest = Comanda.this.currentConto.getTavoloLogString(ctx);
            if (Comanda.this.deletedItemList != null && Comanda.this.deletedItemList.size() > 0) {
                PrintCancellazioneTask task = new PrintCancellazioneTask(ctx, dest,
                        Comanda.this.deletedItemList, Comanda.this.operator);
                task.execute();
            }
            logCancellazioneItem(deletedItemList);
            resetListino();
            registerPayed();

            adapter.clear();
            adapter.notifyDataSetInvalidated();
            refreshTotal();

            if (sumTotal == 0)
                endBill();

            updateList();
            refresh();
        }

        private void endBill() {
            payed = true;
            countMode = 1;
            updateList();
            refresh();
            resetListino();

            currentConto.setPreconto(true);
            updateAndUnlock(currentConto);
        }

        private void updateAndUnlock(Conto c) {
            String url = "http://" + Static.Configs.serverIP + ":8081/api/server/accounts/updateunlock";
            String uri = url + "?conto_id=" + c.contoId;
            POSHttpClient client = new POSHttpClient(uri);
            client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if (response.code == 200) {
                        Intent returnIntent = new Intent();
                        setResult(MainClient.COMANDA_CODE, returnIntent);
                        finish();
                    }
                }
            });
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void backToGlobal() {
            if (abbuoni.size() == 0) backToGlobalForced();
        }

        void backToGlobalForced() {
            countMode = 1;
            payed = false;
            abbuono = 0;
            dividerValue = 1;
            adapter.clear();
            adapter.notifyDataSetInvalidated();

            abbuoni.clear();

            resetPayed();
            updateList();
            refresh();

        }

        AlertDialog alertDialog;

        void cambiaTavoloDlg() {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.table_select, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setView(view);
            alertDialog = builder.create();

            Button tavoloEsci = (Button) view.findViewById(R.id.transfer_cancel_btn);
            tavoloEsci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comanda.this.tableSelector = null;
                    alertDialog.dismiss();
                }
            });

            Comanda.this.tableSelector = (TableSelector) view;
            Comanda.this.tableSelector.setOperator(Comanda.this.operator);
            Comanda.this.tableSelector.setOnTableSelectedListener(new TableSelector.onTableSelectedListener() {
                @Override
                public void onTableSelected(int tableId, boolean locked, int operator, long contoId) {
                    Conto to = new Conto(contoId);
                    to.setTableId(tableId);
                    if (Static.Configs.restrict_table && !(Comanda.this.operator.admin) &&
                            !(to.operatorId == Comanda.this.operator.id)) {
                        Utils.genericAlert(ctx, ctx.getString(R.string.operator_not_allowed));
                        return;
                    }
                    if (operator >= 0 && operator != Comanda.this.operatorId) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage(ctx.getString(R.string.table_locked))
                                .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    } else {
                        if (Comanda.this.currentConto.contoId == contoId) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setMessage(ctx.getString(R.string.same_table))
                                    .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            if (locked) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setMessage(ctx.getString(R.string.table_busy))
                                        .setPositiveButton(ctx.getString(R.string.move_anyway), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                movePartToTable(to);
                                                Comanda.this.tableSelector = null;
                                                alertDialog.dismiss();
                                                partMoved = true;
                                            }
                                        }).setNegativeButton(ctx.getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                builder.create().show();
                            } else {
                                movePartToTable(to);
                                Comanda.this.tableSelector = null;
                                alertDialog.dismiss();
                                partMoved = true;
                            }
                        }
                    }

                }
            });
            alertDialog.show();
        }

        void refreshTotal() {
            ListViewPagerAdapter pagerAdapter = ((ListViewPagerAdapter) listViewPager.getAdapter());
            ComandaListAdapter adapterInternal = ((ListViewPage) pagerAdapter.views.get(2)).comandaAdapter;
            sumTotal = adapterInternal.sum;

            sum = adapter.sum;
            if (countMode == 1) sum = sumTotal;
            sumLabel.setText(Utils.formatPrice(sum));
        }

        boolean updateRebate(float rebate, int rebateType) {
            if (rebateType == 0) {
                rebate *= dividerValue;
            }
            if (this.sum - rebate < 0) {
                Utils.genericAlert(ctx, ctx.getString(R.string.invalid_rebate));
                return false;
            } else {
                abbuono = this.sum - rebate;
            }
            itemChanged = true;
            return true;
        }

        void removeRebate() {
            if (abbuono != 0)
                itemChanged = true;
            abbuono = 0;
            refreshRebate();
            refreshDivision();

            setAbbuono();
        }

        void refreshRebate() {
            // with several rebates while counting, the total rebate is their sum
            if (abbuoni.size() > 0 && countMode == 1) {
                abbuono = 0;
                for (int i = 0; i < abbuoni.size(); i++) {
                    abbuono += abbuoni.get(i);
                }
            }
            if (abbuono == 0) {
                rowTotale.setVisibility(View.GONE);
                totaleSep.setVisibility(View.GONE);
                rowAbbuono.setVisibility(View.GONE);
            } else {
                rowTotale.setVisibility(View.VISIBLE);
                totaleSep.setVisibility(View.VISIBLE);

                findViewById(R.id.abbuono_delete_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Comanda.this.operator.sconti_maggiorazioni == 1)
                            removeRebate();
                        else {
                            Utils.notAuthorizedAlert(ctx);
                        }
                    }
                });
                rowAbbuono.setVisibility(View.VISIBLE);

                contoAbbuono.setText(Utils.formatPrice(abbuono));

                if (sum > 0)
                    percentAbbuono.setText(decimalFormat0.format((abbuono / sum) * 100) + "%");
                else
                    percentAbbuono.setText("");

                contoTotale.setText(Utils.formatPrice(sum - abbuono));
                abbuonoDeleteButton.setVisibility(View.VISIBLE);
            }

            // servive charge
            float imponibile = sum - abbuono;
            float serviceChargeRate = (float) Static.Configs.service_charge_rate;
            if (Static.Configs.service_charge_automatic && serviceChargeRate != 0) {
                serviceCharge = imponibile * serviceChargeRate / 100;
                if (serviceCharge > 0)
                    serviceCharge = Math.round(serviceCharge * 100) / 100f;
                rowServiceCharge.setVisibility(View.VISIBLE);

                rowTotale.setVisibility(View.VISIBLE);

                contoServiceCharge.setText(Utils.formatPrice(serviceCharge));

                percentServiceCharge.setText(serviceChargeRate + "%");

                contoTotale.setText(Utils.formatPrice(sum - abbuono + serviceCharge));
                // Nascondi il delete
                if (abbuono <= 0)
                    abbuonoDeleteButton.setVisibility(View.GONE);
            } else {
                rowServiceCharge.setVisibility(View.GONE);
                abbuonoDeleteButton.setVisibility(View.VISIBLE);
            }

        }
    }

}
