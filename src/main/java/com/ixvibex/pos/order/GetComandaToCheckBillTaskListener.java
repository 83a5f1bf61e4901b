/*
 * Receives the fetched order plus the conto and tender item given to GetComandaToCheckBillTask.
 */
package com.ixvibex.pos.order;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.sync.SerialComanda;

public interface GetComandaToCheckBillTaskListener {
	void toCheckBillResult(SerialComanda serialComanda, Conto conto, TenderItem tenderItem);
}
