/*
 * Holds a tax and VAT pair; refund negates only the tax, leaving vat unchanged.
 */
package com.ixvibex.pos.bills;

public class ItemTaxAndVatValue {
    float tax = 0;
    float vat = 0;

    public ItemTaxAndVatValue() {
    }

    public ItemTaxAndVatValue(float bTax, float bVat) {
        tax = bTax;
        vat = bVat;
    }

    void refund() {
        tax = -tax;
    }
}
