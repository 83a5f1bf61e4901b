/*
 * Modal dialog that asks for a cover count and pairs it with a per-cover price. The spinner picks
 * the active price list, writing the choice into Static.listino_tavoli and the config table as
 * soon as it changes. When the numeric input completes, returnCoperti looks up the price in a
 * Coperto by spinner position and passes quantity and price to the selected-value listener. The
 * back button instead dismisses and notifies the cancel listener. Both listeners are read only at
 * those moments, so they must be set before the user acts.
 */
package com.ixvibex.pos.ui.components;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.pricelist.Coperto;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

public class CopertiDialog extends Dialog {

    private OnValueSelectedListener mOnValueSelectedListener;
    private OnValueCancelListener mOnValueCancelListener;

    Context context;
    private Spinner listino_coperti;
    private ArrayList<String> listiniList;
    private NumericInputLayout numericInputLayout;

    int quantity = 0;
    double price = 0;

    final Coperto coperto = new Coperto();

    public CopertiDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.context = context;
        setContentView(R.layout.comanda_coperti);
        // Back key and outside touches do not close it, so the only exits are the back button and
        // a completed entry.
        setCancelable(false);
        FontUtils.setCustomFont(getWindow().getDecorView().getRootView());
        init();
    }

    private void init() {
        findViewById(R.id.coperti_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the cancel listener runs with the dialog already
                // closed.
                dismiss();
                if (mOnValueCancelListener != null){
                    mOnValueCancelListener.onValueCancel();
                }
            }
        });

        listino_coperti = (Spinner) findViewById(R.id.listino_coperti_spinner);

        String[] listini = context.getResources().getStringArray(R.array.listini);
        listiniList = new ArrayList<>();
        int length = listini.length;
        // senza listino flat l'ultimo elemento viene escluso
        if (getConfigsParameterAsInt("config", "config_flat_pricelist") == 0) {
            length --;
        }
        for(int i=0; i<length; i++){
            listiniList.add(listini[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, listiniList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(FontUtils.light);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(FontUtils.light);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        listino_coperti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                       long l) {
                // Spinner positions are zero-based while listino_tavoli is one-based: position 0
                // stores 1. The value is saved into config_listino on every row (null where
                // clause) and mirrored onto spinner_listino if this layout contains it.
                Static.listino_tavoli = i + 1;
                ContentValues values = new ContentValues();
                values.put("config_listino", Static.listino_tavoli);
                Static.updateDB("config", values, null);
                values.clear();
                Spinner one = (Spinner) findViewById(R.id.spinner_listino);
                if (one != null) one.setSelection(Static.listino_tavoli-1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        listino_coperti.setAdapter(adapter);
        // Preselects the stored list by mapping listino_tavoli back to a zero-based position.
        listino_coperti.setSelection(Static.listino_tavoli-1);

        numericInputLayout = (NumericInputLayout) findViewById(R.id.coperti_quantity_input);
        numericInputLayout.setOnValueSetListener(new NumericInputLayout.OnValueSetListener() {
            @Override
            public void onComplete(double value) {
                // The count is read from the input itself and truncated to int, e.g. 3.0 gives 3;
                // the callback argument is not used.
                returnCoperti((int)numericInputLayout.getValue());
            }
        });
    }

    /**
     * Reads paramName from the first row of an unfiltered query on tableName and returns 0 when
     * the table has no rows; the cursor is closed before returning.
     */
    public static int getConfigsParameterAsInt(String tableName, String paramName) {
        Cursor cursor = Static.dataBase.query(tableName, new String[]{paramName}, null, null, null, null, null);
        int ret = 0;
        if(cursor.moveToFirst()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret;
    }

    private void returnCoperti(int value){
        quantity = value;
        try {
            // When listino_tavoli is 5 the price stays 0; otherwise cost is indexed by spinner
            // position, and any exception from that lookup also yields 0.
            if(Static.listino_tavoli == 5) {
                price = 0;
            } else
                price = coperto.cost[listino_coperti.getSelectedItemPosition()];
        } catch(Exception e) {
            price = 0;
        }
        // A zero price outside list 5 falls back to cost[0], e.g. position 2 with cost 0 returns
        // cost[0].
        if(price == 0 && Static.listino_tavoli != 5)
            price = coperto.cost[0];
        if(mOnValueSelectedListener != null){
            mOnValueSelectedListener.onValueSelected(quantity, price);
        }
        // Closes the dialog through Dialog's own cancel path, not through mOnValueCancelListener.
        cancel();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener){
        mOnValueSelectedListener = onValueSelectedListener;
    }

    public interface OnValueSelectedListener{
        void onValueSelected(int value, double price);
    }

    public void setOnValueCancelListener(OnValueCancelListener onValueCancelListener) {
        mOnValueCancelListener = onValueCancelListener;
    }

    public interface OnValueCancelListener{
        void onValueCancel();
    }

}
