/*
 * Builds a summary ticket of a bill's order items and sends it to one printer. The constructor
 * captures the context, bill, operator and printer, then init() loads the order structure and
 * seeds the order code with the operator's name. print() first runs anyToPrint(), which also
 * finishes that code, then hasMenu(). It then lays out the header, the items phase by phase with
 * their measures, variants and notes, and the subtotal and total, before printing, cutting and
 * optionally beeping. setPrintAll() has to be called before print() to take effect.
 */
package com.ixvibex.pos.print;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.order.ComandaData;
import com.ixvibex.pos.order.ComandaPhase;
import com.ixvibex.pos.order.ComandaStruct;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;

public class OrderRiepilogo {

	Context ctx = null;
	/**
	 * Stays -1 unless more than one room exists.
	 */
	private int roomId = -1;
	
	ComandaStruct comandaStruct;
	OperatorList.Operator user;
	DeviceList.Device stampante;

	Conto conto = null;
	/**
	 * Null when there is only one room, which keeps the room name off the table line.
	 */
	String specifyRoom = null;
	
	/**
	 * Holds the operator name after init(); anyToPrint() then appends "-" and a progressive number
	 * or empties it, and an empty value drops the order line from the header.
	 */
	String progressivoComanda = "";
	int[] dimensioni;
	
	ComandaLayout comandaLayout = new ComandaLayout();
	private boolean printAll = false;
	
	public OrderRiepilogo(Context ctx, Conto conto, OperatorList.Operator user, DeviceList.Device stampante) {
		this.ctx = ctx;
		this.conto = conto;
		RoomList roomList = new RoomList();
		// Room name and id are resolved only when more than one room is configured.
		if(roomList.size() >1 ){
			specifyRoom = roomList.getNameByTableId(conto.getTableId());
			roomId = conto.getRoomId();
		}
		
		dimensioni = new int[]{0, 4, 3, 2};
		
		this.user = user;
		this.stampante = stampante;
		init();
	}
	
	void init() {
		comandaStruct = new ComandaStruct(ctx, conto);
		// Fills the phases and items that anyToPrint(), hasMenu() and print() iterate over.
		comandaStruct.requery(0);
		// Needs user already assigned, which is why the constructor sets it before calling init().
		progressivoComanda = user.name ;
	}
	
	boolean isPrintRequested(ComandaData.ComandaDataItem comandaDataItem) {
		// Only type 0 items with printerSendStatus 1 count; every other type is never flagged.
		if(comandaDataItem.type == 0) {
			return comandaDataItem.printerSendStatus == 1;
		} else {
			return false;
		}
	}
	
	/**
	 * Stops at the first flagged item, so only that item's progressive is used: operator "OP1"
	 * with progressive 7 gives "OP1-7", while progressive 0 gives "".
	 */
	boolean anyToPrint() {
		boolean ret = false;
		for(int p=0; p<comandaStruct.phases.size(); ++p) {
			ComandaPhase phase = comandaStruct.phases.get(p);
			for(int i=0; i<phase.comandaItem.size(); ++i) {
				ComandaData.ComandaDataItem comandaDataItem = phase.comandaItem.get(i).item;
				if(isPrintRequested(comandaDataItem)) {
					if (comandaDataItem.progressivo > 0)
						progressivoComanda += "-" + comandaDataItem.progressivo;
					else
						progressivoComanda = "";
					return true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks at every item, flagged or not; a single non-empty menu id hides all prices and both
	 * totals.
	 */
	boolean hasMenu() {
		for(int p=0; p<comandaStruct.phases.size(); ++p) {
			ComandaPhase phase = comandaStruct.phases.get(p);
				for(int i=0; i<phase.comandaItem.size(); ++i) {
					ComandaData.ComandaDataItem comandaDataItem = phase.comandaItem.get(i).item;
					if(comandaDataItem.getMenuId()!=null && !comandaDataItem.getMenuId().equals("")) {
						return true;
					}
				}
		}
		return false;
	}
	
	public void print() {
		// printAll is not consulted here, so with no flagged items nothing prints even when
		// printAll is set.
		if(!anyToPrint())
			return;
		boolean hasMenu = hasMenu();
		PrinterGP090 gp = null;
		try {
			gp = new PrinterGP090(ctx, stampante);
			
			//--------- intestazione riepilogo -------------
			PrintableDocument printableDocument = new PrintableDocument();
			//INTESTAZIONE
			printableDocument.addBlankLines( comandaLayout.numero_spazi_header );
			
			// Maps allineamento_header 1 to 10 and 2 to 11; any other value gives 9.
			int headerAlignment = ( comandaLayout.allineamento_header == 1 ? 10 : ( comandaLayout.allineamento_header == 2 ? 11 : 9 ) );
			
			if( comandaLayout.stampa_dati_intestazione ){
				printableDocument.addLine(ctx.getString(R.string.riepilogo), new int[]{4, headerAlignment, 6});
				printableDocument.addLine(Utils.getDateTimeString(false), new int[]{comandaLayout.dimensione_data_ora, headerAlignment, 8});
				
				if(progressivoComanda.length()>0) {
					printableDocument.addLine(ctx.getString(R.string.order) + " " + progressivoComanda,
							new int[]{comandaLayout.dimensione_progressivo, headerAlignment});
				}
			} 
			
			String tavoloString = ctx.getString( R.string.table ) + " " + conto.getTableDescription();
			// A split bill shows its nickname after a slash, as in "table 5/name".
			if( conto.isSplitted() ){
				tavoloString += "/" + conto.nickname;
			}
			if(specifyRoom!=null){
				tavoloString +=" ("+specifyRoom+")";
			}
			printableDocument.addLine(tavoloString, new int[]{comandaLayout.dimensione_tavolo, headerAlignment});
				printableDocument.addBlankLines(1);
			
			// operator name is truncated to at most 20 characters
			int nome_operatore_max_len = user.name.length() > 20 ? 20 : user.name.length();
			printableDocument.addLine(ctx.getString(R.string.operator) + ": " + user.name.substring(0, nome_operatore_max_len), comandaLayout.dimensione_operatore);
			// The covers block, with its dashed separator above it, appears only when nPersone is
			// positive.
			if(conto.nPersone>0) {
				printableDocument.addLine(PrintUtils.getSeparatorLine('-'), 0);
				String personeString = ctx.getString(R.string.customers).toUpperCase() + ": ";
				printableDocument.addLine(personeString + conto.nPersone, new int[]{comandaLayout.dimensione_coperti, 9});
				
			}
			printableDocument.addBlankLines(1);
				
			// --------- stampa riepilogo articoli --------------
			float totalAmount=0;
			
			for(int p=0; p<comandaStruct.phases.size(); ++p) {

				ComandaPhase phase = comandaStruct.phases.get(p);
				// Reset for each phase, so a phase name is printed once, just before its first
				// printed item, and only when there is more than one phase.
				boolean firstToPrint = false;
				for(int i=0; i<phase.comandaItem.size(); ++i) {
					ComandaData comandaData = phase.comandaItem.get(i);
					ComandaData.ComandaDataItem comandaDataItem = comandaData.item;
					 if(isPrintRequested(comandaDataItem) || printAll) {
						 if( comandaStruct.phases.size() > 1 && firstToPrint == false ){
						 	printableDocument.addLine(Static.getPrintablePhaseName(phase.index), 4);
						 	printableDocument.addBlankLines(1);
						 	firstToPrint = true;
						 }
						 int dimDescr = comandaLayout.dimensione_descrizione;
						 String itemString =  "" + comandaData.quantity + " x " +  comandaDataItem.descr;
						 if(comandaLayout.stampa_prezzi && !hasMenu) {
							 float amount;
							 // Items sold by measure are priced as quantitySold times cost,
							 // rounded to cents: 0.347 × 12.50 = 4.3375, which becomes 433.75,
							 // rounds to 434 and gives 4.34. Other items use quantity times
							 // unitaryCost without rounding.
							 if(comandaDataItem.saleMeasure > 0) { 
								 amount = Math.round(comandaDataItem.quantitySold*comandaDataItem.cost*100.f)/100.f;
							 } else {
								 amount = comandaData.quantity*comandaDataItem.unitaryCost;
							 }
							 // The subtotal adds up only the lines actually printed.
							 totalAmount+=amount;
							 itemString = PrintUtils.getTwoInOneLinePrintable(itemString, Utils.formatPrice(amount));
						 }
						 printableDocument.addLine(itemString, dimDescr);
						if(comandaDataItem.secondaryDescr!=null){
							// Skips empty text and the literal string "null".
							if(comandaDataItem.secondaryDescr.length()>0 && (!comandaDataItem.secondaryDescr.equals("null"))){
								printableDocument.addLine("   " + comandaDataItem.secondaryDescr,
										comandaLayout.dimensione_descrizione_secondaria);
							}
						}
						 //stampa label misure di vendita
						 if(comandaDataItem.saleMeasure>0) {
							 String[] measures = ctx.getResources().getStringArray(R.array.sale_measures);
							 // saleMeasure indexes the sale_measures array, and the quantity is
							 // printed with three decimals.
							 String measureString = String.format("   (%.3f %s", comandaDataItem.quantitySold, measures[comandaDataItem.saleMeasure]);
							 if(comandaLayout.stampa_prezzi && !hasMenu) {
								 measureString += " * " + Utils.formatPriceWithCurrency(comandaDataItem.cost) + "/" + measures[comandaDataItem.saleMeasure];
							 }
							 measureString += ")";
							 printableDocument.addLine(measureString, dimDescr);
						 }
						 //stampa le varianti
						 for(int v = 0; v<comandaDataItem.variant.size(); ++v) {
								ComandaData.ComandaVariantItem comandaVariantItem = comandaDataItem.variant.get(v);

								String varianteString = "      ";
								// A sign is prefixed only when type1 is 1: "-" for type2 0 and "+"
								// for type2 1; any other combination gets none.
								if (comandaVariantItem.type1 == 1) {
									if (comandaVariantItem.type2 == 0)
										varianteString += "-";
									else if (comandaVariantItem.type2 == 1)
										varianteString += "+";
								}

								varianteString += comandaVariantItem.descr;
								// Variants with zero cost show no price and add nothing to the
								// subtotal.
								if (comandaLayout.stampa_prezzi && !hasMenu && (comandaVariantItem.cost != 0.0f)) {
									totalAmount += comandaVariantItem.cost;
									varianteString = PrintUtils.getTwoInOneLinePrintable(varianteString,
											Utils.formatPrice(comandaVariantItem.cost));
								}

								printableDocument.addLine(varianteString, dimDescr);
								//stampa la seconda descrizione
								if(comandaVariantItem.second_descr!=null){
									if(comandaVariantItem.second_descr.length()>0 && (!comandaVariantItem.second_descr.equals("null"))){
										printableDocument.addLine("       (" + comandaVariantItem.second_descr + ")",
												comandaLayout.dimensione_descrizione_secondaria);
									}
								}
						 }
						 //stampa la nota (se esistente)
						 if(comandaDataItem.note!=null) {
							 if(comandaDataItem.note.length()>0) {
								 printableDocument.addLine("      " + comandaDataItem.note, comandaLayout.dimensione_nota);
							 }
						 }
						// 1 adds a separator, values above 1 add a blank line, and 0 or less adds
						// nothing.
						if(comandaLayout.separatore_item>0) {
							if(comandaLayout.separatore_item==1)
								printableDocument.addSeparator();
							else
								printableDocument.addBlankLines( 1 );
						}
					 }
				}
			}
			
			if(comandaLayout.stampa_prezzi && !hasMenu) {
				printableDocument.addBlankLines(1);

				printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.subtotale).toUpperCase(), Utils.formatPrice(totalAmount)), 4);
				// The total comes from the whole bill, so it can differ from the subtotal when
				// only some items were printed.
				printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.total).toUpperCase(), Utils.formatPrice(conto.calcBillAmount())), 4);
			}

			printableDocument.addBlankLines( comandaLayout.numero_spazi_footer );
			// Cut and beep run only after the document has printed without an exception.
			gp.print(printableDocument);
			gp.cut(); //cut
			if(stampante.beep) {
				gp.beep();
			}
		} catch (IOException e) {
			// The ticket is not retried; the printer is closed below.
			e.printStackTrace();
		} catch (PrinterEscPos.PrinterStatusException e) {
			// The ticket is not retried; the printer is still closed in the finally block.
			e.printStackTrace();
		}
		finally {
			// gp stays null if the PrinterGP090 constructor threw, which is why close() is
			// guarded.
			try {
				if(gp!=null)
					gp.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PrinterEscPos.PrinterStatusException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds unflagged items to the body, but print() still returns early unless at least one item
	 * is flagged.
	 */
	public void setPrintAll(boolean printAll) {
		this.printAll = printAll;
	}
}
