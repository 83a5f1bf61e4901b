/*
 * Prints the kitchen order for one bill. send builds a ComandaStruct from the bill, requeries it
 * and wraps it in a new OrderPrinter, then prints either in one pass or item by item, depending on
 * the layout's separa_item flag. The printer is kept in a public field so callers can read its
 * warnings after send returns. A flag set before send adds a printPreOrder(1) call after the main
 * print.
 */
package com.ixvibex.pos.order;

import android.content.Context;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.print.ComandaLayout;
import com.ixvibex.pos.print.OrderPrinter;
import com.ixvibex.sync.OperatorList;

public class OrderSender {

    /**
     * Replaced on every sendPrinter call and null before the first send, so read it only after
     * send has run.
     */
    public OrderPrinter orderPrinter;
    boolean sendFirstPrintAll = false;
    Context ctx;
    ComandaLayout comandaLayout = new ComandaLayout();
    private OperatorList.Operator operator;
    private boolean printPreOrderRemainingPhases = false;

    public OrderSender(Context ctx, OperatorList.Operator operator, boolean sendFirstPrintAll) {
        this.ctx = ctx;
        this.operator = operator;
        this.sendFirstPrintAll = sendFirstPrintAll;
    }

    public void send(Conto conto, boolean deleted) {
        sendPrinter(conto);
    }

    void sendPrinter(Conto conto) {
        ComandaStruct comandaStruct = new ComandaStruct(ctx, conto);
        comandaStruct.requery(0);
        orderPrinter = new OrderPrinter(ctx, conto, comandaStruct, operator, sendFirstPrintAll);
        // The mode comes from the ComandaLayout created with this sender, so every send from one
        // sender uses the same mode.
        if (!comandaLayout.separa_item)
            orderPrinter.print();
        else
            orderPrinter.printSeparate();
        if (printPreOrderRemainingPhases) {
            orderPrinter.printPreOrder(1);
        }

    }

    public void setPrintPreOrderRemainingPhases(boolean printPreOrderRemainingPhases) {
        this.printPreOrderRemainingPhases = printPreOrderRemainingPhases;
    }

}
