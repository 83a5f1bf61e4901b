/*
 * Loads payment methods from the pagamenti SQLite table into a fixed array of MAX_TENDER
 * TenderItem slots and serves them by slot position. The constructor loads only active rows.
 * loadTenderTable can be called again to reload: it first resets every slot through clear, then
 * fills slots in pagamento_id order and pads the rest with empty items. isSAFidelity queries the
 * database directly for one payment id, and getTenderFidelitySA uses it to find the first slot
 * whose tender qualifies.
 */
package com.ixvibex.pos.fiscalprinter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pos.utils.Static;

import java.util.Arrays;

public class TenderTable extends Object {
    public static final int MAX_TENDER = 30;
    public static final String SCISSIONE_PAGAMENTI_TENDER = "scissione pagamenti IVA";
    public static final String FIDELITY_TENDER = "fidelity";
    public static final String FIDELITY_TENDER_CASH = "fidelity_c";
    public static final String FIDELITY_TENDER_BP = "fidelity_b";

    /**
     * Always MAX_TENDER long whatever the table holds, so size returns 30 rather than the number
     * of loaded tenders; padding slots have paymentIndex 0 and a null description.
     */
    TenderItem[] pagamenti = null;

    public TenderTable() {
        pagamenti = new TenderItem[MAX_TENDER];
        loadTenderTable(true, false);
    }
    
    public int size() {
        return pagamenti.length;
    }

    public void clear() {
        // Every slot gets the same empty TenderItem instance; loadTenderTable then replaces the
        // slots it fills.
        Arrays.fill(pagamenti, new TenderItem());
    }

    /**
     * index is a slot position in the array, not a pagamento_id.
     */
    public int getPaymentIndex(int index) {
        return pagamenti[index].paymentIndex;
    }

    public TenderItem getTender(int index){
        return pagamenti[index];
    }

    /**
     * Runs one database query per slot, padding slots included, whose paymentIndex 0 is looked up
     * like any other id.
     */
    public TenderItem getTenderFidelitySA(){
        for (TenderItem tenderItem : pagamenti) {
            if (isSAFidelity(tenderItem.paymentIndex))
                return tenderItem;
        }
        return null;
    }
    
    public TenderItem[] getArray(){
        return pagamenti;
    }
    
    // load payments (when end_bill is set, non_riscosso_servizi payments are skipped)
    public void loadTenderTable(boolean only_active, boolean end_bill) {
        // Resetting first matters when end_bill drops rows: the padding loop below stops short of
        // the last removed slots, which keep the empty item from clear.
        clear();
        int i = 0;
        int removed = 0;
        int max_id = 0;

        String whereClause = null;
        // Without a where clause, inactive tenders are loaded too, with active set to false.
        if ( only_active  )
            whereClause = "pagamento_active = 1";

        SQLiteDatabase db = Static.dataBase;
        // An empty column array selects all columns; ordering by pagamento_id keeps slot order the
        // same between loads.
        Cursor c = db.query("pagamenti", new String[0], whereClause, null, null,
                null, "pagamento_id");
        while (c.moveToNext()) {
            TenderItem p = new TenderItem();
            p.paymentIndex = c.getInt(c.getColumnIndex("pagamento_id"));
            p.paymentDescription = c.getString(c.getColumnIndex("pagamento_descrizione"));
            p.apri_cassetto = c.getInt(c.getColumnIndex("pagamento_apri_cassetto")) ==1 ? true : false;
            p.abilita_resto = c.getInt(c.getColumnIndex("pagamento_abilita_resto")) ==1 ? true : false;
            p.somma_cassa =  c.getInt(c.getColumnIndex("pagamento_somma_cassa")) ==1 ? true : false;

            p.buoni_pasto = c.getInt(c.getColumnIndex("pagamento_buoni_pasto")) == 1 ? true : false;

            p.importo_obbligatorio = c.getInt(c.getColumnIndex("pagamento_importo_obbligatorio")) ==1 ? true : false;
            // One pagamento_non_riscosso value sets at most one of these five flags: 1 beni, 2
            // servizi, 3 fattura, 4 SSN, 5 sconto_pagare; 0 or any other value leaves all false.
            p.non_riscosso_beni = c.getInt(c.getColumnIndex("pagamento_non_riscosso")) ==1 ? true : false;
            p.non_riscosso_servizi = c.getInt(c.getColumnIndex("pagamento_non_riscosso")) ==2 ? true : false;
            p.non_riscosso_fattura = c.getInt(c.getColumnIndex("pagamento_non_riscosso")) ==3 ? true : false;
            p.non_riscosso_ssn = c.getInt(c.getColumnIndex("pagamento_non_riscosso")) ==4 ? true : false;
            p.sconto_pagare = c.getInt(c.getColumnIndex("pagamento_non_riscosso")) ==5 ? true : false;
            p.paymentProcedure = c.getInt(c.getColumnIndex("pagamento_procedura"));
            p.active = c.getInt(c.getColumnIndex("pagamento_active"))==0 ? false : true;

            // getColumnIndex returns -1 when the column is absent, so these two optional columns
            // are read only if the table has them.
            int columnIndex = c.getColumnIndex("pagamento_codice_autorizzativo");
            if (columnIndex!=-1)
                p.electronicPaymentCode = c.getString(columnIndex);

            columnIndex = c.getColumnIndex("pagamento_type");
            if (columnIndex!=-1)
                p.type = c.getString(columnIndex);

            // get the highest id
            if ( p.paymentIndex > max_id )
                max_id = p.paymentIndex;

            // if is end_bill remove non_riscosso_servizi from payment option
            if ( end_bill && p.non_riscosso_servizi) {
                // i is not advanced for a skipped row, so later rows move up and no gap is left in
                // the array.
                removed++;
                continue;
            }

            // The array has MAX_TENDER slots, so the kept rows must number at most that many.
            pagamenti[i] = p;
            i++;
        }
        
        // fill the remaining slots with empty items
        for ( ; i < MAX_TENDER - removed ; i++ ) {
            // Example: with 3 rows and one removed at end bill, i is 2 after the loop and this
            // fills slots 2 to 28; slot 29 keeps the item set by clear.
            pagamenti[i] = new TenderItem();
        }

        c.close();
    }

    /**
     * True only when a row with this pagamento_id exists and its pagamento_procedura is 5; a
     * missing row gives false. It reads the database, not the loaded array.
     */
    public static boolean isSAFidelity(int paymentIndex){
        Cursor c = Static.dataBase.query("pagamenti", new String[] { "pagamento_procedura" }, "pagamento_id="+paymentIndex, null, null, null, null);
        boolean fidelity=false;
        if (c.moveToFirst()) {
            fidelity = c.getInt(c.getColumnIndex("pagamento_procedura")) == 5;
        }
        c.close();

        return fidelity;
    }

}
