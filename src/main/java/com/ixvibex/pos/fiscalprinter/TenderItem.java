/*
 * Holds one payment method (tender) as read from the pagamenti table by TenderTable, with public
 * flags that set how it behaves at checkout. getType folds the five exclusive non-riscosso and
 * discount flags into one TIPO_ code. isNonRiscosso tells whether any of the four non-riscosso
 * flags is set. isFidelity recognises fidelity tenders by their description alone.
 */
package com.ixvibex.pos.fiscalprinter;

public class TenderItem {

    /**
     * Codes 1 to 5 match the pagamento_non_riscosso column values that TenderTable.loadTenderTable
     * turns into the boolean flags below; 0 means none of them is set.
     */
    public static int TIPO_RISCOSSO = 0;
    public static int TIPO_NON_RISCOSSO_BENI = 1;
    public static int TIPO_NON_RISCOSSO_SERVIZI = 2;
    public static int TIPO_NON_RISCOSSO_FATTURA = 3;
    public static int TIPO_NON_RISCOSSO_SSN = 4;
    public static int TIPO_SCONTO_PAGARE = 5;
    
    public enum Property {
        APRI_CASSETTO,
        NON_RISCOSSO_BENI,
        NON_RISCOSSO_SERVIZI,
        NON_RISCOSSO_FATTURA,
        NON_RISCOSSO_SSN,
        SCONTO_PAGARE,
        BUONI_PASTO,
        ABILITA_RESTO,
        SOMMA_CASSA,
        IMPORTO_OBBLIGATORIO,
        NON_FISCALE,
        PAGAMENTO_ONLINE,
    }
    
    public int paymentIndex = 0;
    public String paymentDescription = null;
    public boolean apri_cassetto = false;
    public boolean non_riscosso_beni = false;
    public boolean non_riscosso_servizi = false;
    public boolean non_riscosso_fattura = false;
    public boolean non_riscosso_ssn = false;
    public boolean buoni_pasto = false;
    public boolean abilita_resto = false;
    public boolean somma_cassa = false;
    public boolean importo_obbligatorio = false;
    public boolean sconto_pagare = false;
    public boolean pagamento_online = false;
    public boolean pagamento_bancomat = false;
    public boolean pagamento_credit_card = false;
    public boolean non_fiscale = false;
    /**
     * Defaults to true; loadTenderTable sets it false only when the row's pagamento_active is 0.
     */
    public boolean active = true;
    public int paymentProcedure = 0;
    
    public String electronicPaymentCode = null;
    public String type = null;
    

    public TenderItem() {
    }
    

    /**
     * Flags are checked in this order and the first one set wins; loadTenderTable sets at most one
     * of them, so the order only matters for items whose flags were changed by other code.
     */
    public int getType() {
        if(non_riscosso_beni)
            return TIPO_NON_RISCOSSO_BENI;
        
        if(non_riscosso_servizi)
            return TIPO_NON_RISCOSSO_SERVIZI;
        
        if(non_riscosso_fattura)
            return TIPO_NON_RISCOSSO_FATTURA;
        
        if(non_riscosso_ssn)
            return TIPO_NON_RISCOSSO_SSN;

        if (sconto_pagare)
            return TIPO_SCONTO_PAGARE;

        return TIPO_RISCOSSO;
    }
    
    /**
     * Compares the description, ignoring case, against "fidelity" and the two fidelity constants
     * of TenderTable; a null description is never fidelity.
     */
    public boolean isFidelity() {
        return (paymentDescription!=null && (paymentDescription.equalsIgnoreCase("fidelity") ||
                								paymentDescription.equalsIgnoreCase(TenderTable.FIDELITY_TENDER_CASH) ||
                								paymentDescription.equalsIgnoreCase(TenderTable.FIDELITY_TENDER_BP)
        										));
    }

    /**
     * sconto_pagare is not counted here, so an item whose getType is TIPO_SCONTO_PAGARE returns
     * false.
     */
    public boolean isNonRiscosso() {
        return non_riscosso_fattura || non_riscosso_ssn || non_riscosso_beni || non_riscosso_servizi;
    }

}
