package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.print.CheckPrinter;
import com.ixvibex.pos.print.ComandaLayout;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.utils.Counters;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.RunnableBlock;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Comanda extends ActivityWithTableGrid {

    SQLiteDatabase dataBase = null;
    String comandaSQLSelect;
    final Comanda my = this;
    DeletedItemList deletedItemList;
    private Dialog dialog;
    Conto currentConto = null;
    int operatorId = 0;
    boolean partMoved = false;
    ListViewPagerAdapter listViewPagerAdapter;
    boolean itemRemoved = false;
    boolean itemInserted = false;
    boolean itemChanged = false;
    OperatorList.Operator operator;

    Map<Long, Integer> itemsWithDailyStock = new HashMap<>();

    int progressivoComanda = 0;
    String progressivoTextComanda = "";

    ComandaLayout comandaLayout = new ComandaLayout();
       Spinner s3;
    private void handleComandaSend(View v) {
        Comanda my = this;
        SynchronizeTask.syncLock(this, currentConto.contoId, () -> {
            Conto conto = new Conto(currentConto.contoId);
            if (conto.lockedBy != null) {
                int op = conto.getLockerOperatorId();
                if (!conto.lockedBy.equals(Utils.getAndroidId())) {
                    CustomAlertDialog customDialog = new CustomAlertDialog(my);
                    customDialog.setTitle(R.string.error);
                    customDialog.setMessage(getString(R.string.table_busy_by_ats));
                    customDialog.setIcon(R.drawable.warning_white);
                    customDialog.setCancelable(true);
                    customDialog.setPositiveButton(my.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {

                        @Override
                        public void onPositiveButtonPressed() {
                            my.finish();
                        }
                    });
                    return;
                } else if (op == operatorId) {
                    Cursor cursor = dataBase.query("comanda_,phase", new String[]{"comanda_phase", "phase_descr"}, comandaSQLSelect + " AND comanda_phase = phase_index AND comanda_sent != 2", null, "comanda_phase", null, "phase_index");
                    int numphases = cursor.getCount();
                    Dialog dialog = new Dialog(my, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dialog.setContentView(R.layout.order_confirm);
                    if (operator.permetti_invio_senza_stampa == 1){
                        Button order_save_no_print = dialog.findViewById(R.id.order_save_no_print);
                        if (order_save_no_print != null) order_save_no_print.setVisibility(View.GONE);
                    }
                    FontUtils.setCustomFont(dialog.findViewById(R.id.order_confirm_root));
                    dialog.setCancelable(true);
                    int phase_id = 0;
                    String phase_descr = null;
                    if (cursor.moveToFirst()) {
                        phase_id = cursor.getInt(0);
                        phase_descr = cursor.getString(1);
                    }
                    cursor.close();
                    if (deletedItemList != null && deletedItemList.size() > 0 &&
                            isItemsDifferentFromCoperto() &&
                            deletedItemList.getMinPhase() < phase_id) {
                        phase_id = deletedItemList.getMinPhase();
                        phase_descr = getString(R.string.cancellazione);
                    }
                    if (numphases >= 1 && Static.Configs.allowOrderSingleCLick) {
                        comandaSendButtonEnable(false);
                        invioComandaIntera(my,false);
                        return;
                    }
                    Button btn1 = dialog.findViewById(R.id.order_send_specific);
                    Button order_send_specific_print_remainings = dialog.findViewById(R.id.send_next_phase_order_printing_summary_for_remaining_phases);
                    Button btn3 = dialog.findViewById(R.id.order_send_all);
                    Button btn4 = dialog.findViewById(R.id.order_save_no_print);
                    Button btn5 = dialog.findViewById(R.id.order_cancel_exit);
                    Button btn6 = dialog.findViewById(R.id.order_save_without_send);
                    if (numphases >= 1) {

                        btn1.setText(getString(R.string.send) + " " + phase_descr);
                        final int selectedPhase = phase_id;
                        btn1.setOnClickListener(new View.OnClickListener() {
                            private int x = selectedPhase;

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                boolean sendFirstPrintAll = persistPhase(my, x);
                                CheckPrinter checkPrinter = new CheckPrinter(my, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
                                    @Override
                                    public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                                        new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, sendFirstPrintAll).execute();

                                    }
                                });
                                checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        if (numphases > 1) {
                            if(phase_id == 1){
                                order_send_specific_print_remainings.setText(getString(R.string.send) + " " + phase_descr + " " + getString(R.string.print_summary_for_remaining_phases));
                                order_send_specific_print_remainings.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        persistPhase(my, selectedPhase);
                                        CheckPrinter checkPrinter = new CheckPrinter(my, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
                                            @Override
                                            public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                                                SetOrderTask orderTask= new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, false);
                                                orderTask.setPhaseId(selectedPhase);
                                                orderTask.setPrintPreOrderRemainingPhases(true);
                                                orderTask.execute();
                                            }
                                        });
                                        checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                                order_send_specific_print_remainings.setVisibility(View.VISIBLE);
                            }
                            btn3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    invioComandaIntera(my, false);
                                    dialog.cancel();
                                }
                            });
                        }
                        if (btn4 != null) {
                            if (operator.permetti_invio_senza_stampa == 1) {
                                btn4.setVisibility(View.VISIBLE);
                                btn4.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        comandaReturn(my, true);

                                    }
                                });
                            } else
                                btn4.setVisibility(View.GONE);
                        }
                        btn1.setVisibility(View.VISIBLE);
                        if (numphases > 1) btn3.setVisibility(View.VISIBLE);
                        else btn3.setVisibility(View.GONE);
                    } else {
                        if (itemRemoved) {
                            String phaseDescription = getString(R.string.cancellazione);
                            btn3.setText(getString(R.string.send) + " " + phaseDescription);
                            btn3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    invioComandaIntera(my, false);
                                    dialog.cancel();
                                }
                            });
                        } else {
                            order_send_specific_print_remainings.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                        }

                        btn1.setVisibility(View.GONE);

                        if (btn4 != null) {
                            if (operator.permetti_invio_senza_stampa == 1) {
                                btn4.setVisibility(View.VISIBLE);
                                btn4.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        comandaReturn(my, true);

                                    }
                                });
                            } else
                                btn4.setVisibility(View.GONE);
                        }
                    }

                    btn5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btn6.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            comandaReturn(my, false);
                        }
                    });
                    if (numphases > 0 || partMoved || itemRemoved || itemInserted || itemChanged) {
                        // verify that every menu in the order is complete before sending
                        String comandaSelectSQL = "SELECT comanda_product, comanda_menu_type, comanda_menu_id FROM comanda_ WHERE " + comandaSQLSelect + " ORDER BY comanda_menu_id";
                        Cursor c = dataBase.rawQuery(comandaSelectSQL, null);
                        String oldMenuId = null, menuType = null, newMenuType = null;
                        boolean menuIncompleto = false, menuCompleto = true;
                        ArrayList<Long> menu = null;
                        while (c.moveToNext()) {
                            String newmenuId = c.getString(c.getColumnIndex("comanda_menu_id"));
                            newMenuType = c.getString(c.getColumnIndex("comanda_menu_type"));
                            if (newMenuType != null && !newMenuType.equals("")) {
                                menuIncompleto = true;
                                if (oldMenuId == null) {
                                    oldMenuId = newmenuId;
                                    menu = new ArrayList<>();
                                    menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                    menuType = newMenuType;
                                } else {
                                    if (oldMenuId.equals(newmenuId))
                                        menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                    else {
                                        if (!Menu.isMenuCompleted(menuType, menu)) {
                                            menuCompleto = false;
                                            menuIncompleto = true;
                                            break;
                                        }
                                        menu = new ArrayList<>();
                                        menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                        oldMenuId = newmenuId;
                                        menuType = newMenuType;
                                    }
                                }
                            }
                        }
                        if (oldMenuId != null) {
                            if (!Menu.isMenuCompleted(newMenuType, menu))
                                menuCompleto = false;
                        }
                        c.close();
                        if (menuIncompleto) {
                            if (!menuCompleto) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(my);
                                builder.setMessage(getString(R.string.avviso_menu_incompleto))
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.caution))
                                        .setPositiveButton(getString(R.string.yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int id) {
                                                        di.dismiss();
                                                        dialog.show();
                                                    }
                                                }).setNegativeButton(getString(R.string.no),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int id) {
                                                        di.dismiss();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else dialog.show();
                        } else dialog.show();
                    } else {
                        int copertoProductCount = 0;
                        for(int temp = 0; temp < deletedItemList.size(); temp++) {
                            if(deletedItemList.get(temp).comandaDataItem.type == 14){
                                copertoProductCount++;
                            }
                        }
                        if(copertoProductCount != 0) {
                            dialog.show();
                        } else {
                            Toast.makeText(my, getString(R.string.order_without_changes), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (op == Lockable.NO_OPERATOR_LOCK) {
                    LogEntry logEntry = new LogEntry();
                    logEntry.event = LogEntry.LogEvent.EVENT_ERROR_COMANDA;
                    logEntry.operatorId = operatorId;
                    logEntry.description = getString(R.string.error) + " " + getString(R.string.order) + " " + getString(R.string.table_already_closed);
                    logEntry.tavolo = currentConto.getTableDescription();
                    new POSLog(logEntry, 1);
                    CustomAlertDialog customDialog = new CustomAlertDialog(my);
                    customDialog.setTitle(R.string.error);
                    customDialog.setMessage(getString(R.string.table_already_closed));
                    customDialog.setIcon(R.drawable.warning_white);
                    customDialog.setCancelable(true);
                    customDialog.setPositiveButton(my.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {

                        @Override
                        public void onPositiveButtonPressed() {
                            my.finish();
                        }
                    });
                } else {
                    Utils.genericAlert(this, R.string.table_busy);
                }
            } else {
                tableAlreadyClosedAlert();
            }
        });
    }

    private boolean isItemsDifferentFromCoperto() {
        for(int temp = 0; temp < deletedItemList.size(); temp++) {
            if(deletedItemList.get(temp).comandaDataItem.type != 14){
                return true;
            }
        }
        return false;
    }

    private void checkComandaDailyStock(View v) {
        if (itemsWithDailyStock.isEmpty()) {
            handleComandaSend(v);
        } else {
            Long[] stockIds = itemsWithDailyStock.keySet().toArray(new Long[]{});
            long[] stockIdArray = new long[stockIds.length];
            for (int i = 0; i < stockIds.length; i++) {
                stockIdArray[i] = stockIds[i];
            }
            Comanda my = this;
            checkCurrentDailyStockAvailabilities(stockIdArray, new RunnableBlock<HashMap<Long, Integer>>() {
                @Override
                public void run() {
                    HashMap<Long, Integer> productIdAvailability = new HashMap<Long, Integer>() {{
                        if (getParam() != null) {
                            putAll(getParam());
                        }
                    }};
                    if (productIdAvailability.isEmpty()) {
                        handleComandaSend(v);
                    } else {
                        ArrayList<ComandaData> comandaItems = ((ListViewPage) listViewPagerAdapter.views
                                .get(0))
                                .comandaAdapter.cs.phases.get(0).comandaItem;
                        StringBuilder message = new StringBuilder();
                        for (Map.Entry<Long, Integer> entry : productIdAvailability.entrySet()) {
                            for (ComandaData comandaData : comandaItems) {
                                if (comandaData.item.productId == entry.getKey()) {
                                    message.append(my.getResources()
                                            .getString(R.string.daily_stock_product_insufficient_message,
                                                    entry.getValue() * -1, comandaData.item.descr));
                                }
                            }
                        }
                        message.append(my.getResources().getString(R.string.daily_stock_product_insufficient_message_confirm_message));
                        String title = my.getResources().getString(R.string.daily_stock_quantity_exceeded_zero);
                        showConfirmInsufficientQuantityAlertDialog(my, title, message.toString(), v);
                    }

                }
            });
        }
    }

    private void showConfirmInsufficientQuantityAlertDialog(Context mContext, String title, String message, View v) {
        CustomAlertDialog customDialog = new CustomAlertDialog(mContext);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setIcon(R.drawable.warning_white);
        customDialog.setNegativeButton(mContext.getString(R.string.no), null);
        customDialog.setPositiveButton(mContext.getString(R.string.yes),
                new CustomAlertDialog.OnPositiveButtonPressedListener() {

                    @Override
                    public void onPositiveButtonPressed() {
                        handleComandaSend(v);
                    }
                });
    }

    private void tableAlreadyClosedAlert() {
        LogEntry logEntry = new LogEntry();
        logEntry.event = LogEntry.LogEvent.EVENT_ERROR_COMANDA;
        logEntry.operatorId = operatorId;
        logEntry.description = getString(R.string.error) + " " + getString(R.string.order) + " " + getString(R.string.table_already_closed);
        logEntry.tavolo = currentConto.getTableDescription();
        new POSLog(logEntry, 1);
        CustomAlertDialog customDialog = new CustomAlertDialog(this);
        customDialog.setTitle(R.string.error);
        customDialog.setMessage(getString(R.string.table_already_closed));
        customDialog.setIcon(R.drawable.warning_white);
        customDialog.setCancelable(true);
        customDialog.setPositiveButton(getString(R.string.ok), this::finish);
    }
    
    
     private boolean persistPhase(Context mContext, int fase) {
        boolean sendFirstPrintAll = false;
        boolean invia_comanda_full = comandaLayout.invia_comanda_completa;
        if(invia_comanda_full && fase == 1) sendFirstPrintAll = true;
        ContentValues cv = new ContentValues();
        progressivoComanda = 0;
        progressivoTextComanda = "";
        try {
            ArrayList<String> progressivo = Counters.getProgressivoComanda(1, mContext);
            progressivoComanda = Integer.parseInt(progressivo.get(0));
            progressivoTextComanda = progressivo.get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        cv.put("comanda_saved", 1);
        cv.put("comanda_phase_time", (int) (System.currentTimeMillis() / 1000));
        cv.put("comanda_sent", 1);
        cv.put("comanda_progressivo", progressivoComanda);
        cv.put("comanda_progressivo_text", progressivoTextComanda);
        String w = "comanda_conto = " + currentConto.contoId + " AND comanda_sent = 0";
        if (fase > 0) {
            String immediateItems = "";
            Cursor immItemCursor = Static.dataBase.query("product", new String[]{"_id"},
                    "product_immediate_item=1", null, null, null, null);
            while (immItemCursor.moveToNext()) {
                if (immediateItems.length() > 0)
                    immediateItems += ",";
                immediateItems += immItemCursor.getInt(0);
            }
            immItemCursor.close();
            immediateItems = "comanda_product IN (" + immediateItems + ")";
            w += " AND (comanda_phase = " + fase + " OR " + immediateItems + ")";
        }
        Static.updateDB("comanda", cv, w);
        itemChanged = true;
        cv.clear();
        return sendFirstPrintAll;
    }

     private void invioComandaIntera(Context mContext,boolean sendFirstPrintAll) {
        progressivoComanda = 0;
        progressivoTextComanda = "";
        try {
            ArrayList<String> progressivo = Counters.getProgressivoComanda(1, mContext);
            progressivoComanda = Integer.parseInt(progressivo.get(0));
            progressivoTextComanda = progressivo.get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        cv.put("comanda_phase_time", (int) (System.currentTimeMillis() / 1000));
        cv.put("comanda_sent", 1);
        cv.put("comanda_saved", 1);
        cv.put("comanda_progressivo", progressivoComanda);
        cv.put("comanda_progressivo_text", progressivoTextComanda);
        Static.updateDB("comanda", cv, comandaSQLSelect + " AND comanda_sent = 0");
        cv.clear();
        itemChanged = true;
        CheckPrinter checkPrinter = new CheckPrinter(mContext, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
            @Override
            public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, sendFirstPrintAll).execute();
            }
        });
        checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
