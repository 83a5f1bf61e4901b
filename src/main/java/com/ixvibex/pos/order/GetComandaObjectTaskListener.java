/*
 * Receives a fetched total together with the conto and tender item.
 */
package com.ixvibex.pos.order;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.TenderItem;

public interface GetComandaObjectTaskListener {
	void totalComandaResult(Double totalComanda, Conto conto, TenderItem tenderItem);
}
