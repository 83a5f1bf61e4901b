/*
 * One VAT rate: its table index, the percentage as text, the same rate as a fraction, an optional
 * descriptor and an exempt flag.
 */
package com.ixvibex.pos.fiscalprinter;

public class VatItem {

    public int vatIndex = 0;
    public String vatPercentage = null;
    public float vatValue = 0.0f;
    public String vatDescriptor = null;
    public boolean vatFree = false;

    public VatItem(){

    }

    VatItem(int ind, String perc) {
        vatIndex = ind;
        vatPercentage = perc;
        try {
            // "22" gives 0.22f; a null or unparsable percentage makes parseFloat throw, and the
            // value becomes 0.
            vatValue = Float.parseFloat(perc) / 100f;
        } catch (Exception e) {
            vatValue = 0.0f;
        }
    }
    
    VatItem(int ind, String perc, String descriptor) {
        vatIndex = ind;
        vatPercentage = perc;
        vatDescriptor = descriptor;
        try {
            vatValue = Float.parseFloat(perc) / 100f;
        } catch (Exception e) {
            vatValue = 0.0f;
        }
    }
}
