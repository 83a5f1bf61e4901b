/*
 * Builds kitchen order tickets from a ComandaStruct (phases holding ordered items), sends each one
 * to the matching printers of a DeviceList, and then sets comanda_sent to 2 in the "comanda" table
 * for the rows it printed. The constructor resolves the table's room and calls init. A caller then
 * runs one of three paths: print (one ticket per printer holding all its items), printSeparate
 * (one ticket per item) or printPreOrder (one ticket per phase per printer, after a requery).
 * Every path picks items by primary and secondary printer ids. When a room is known, each printer
 * is swapped for that room's printer through getPrinterRoom. Printer failures never propagate:
 * they are collected as deduplicated PrintWarning entries in warnings, which the caller reads
 * afterwards.
 */
package com.ixvibex.pos.print;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.order.ComandaData;
import com.ixvibex.pos.order.ComandaData.ComandaDataItem;
import com.ixvibex.pos.order.ComandaPhase;
import com.ixvibex.pos.order.ComandaStruct;
import com.ixvibex.pos.print.PrinterEscPos.PrinterStatusException;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.pos.utils.data.DeviceList.Device;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class OrderPrinter {

	/**
	 * Rebuilt by init. print and printSeparate walk it by position, and their itemsToPrint counts
	 * are stored at the same positions, so both lists must stay aligned.
	 */
	DeviceList printerSet;
	/**
	 * Reset to an empty list by init and filled only through addWarning. Callers inspect it after
	 * a print call to learn which printers failed and with which status.
	 */
	public ArrayList<PrintWarning> warnings;
	Conto conto;
	/**
	 * Stays -1 unless there is more than one room and one of them has a description equal to the
	 * table's room name. Any other value makes every print path reroute each printer through
	 * getPrinterRoom.
	 */
	private int roomId = -1;
	Context ctx = null;
	/**
	 * Room name appended to the table line of every ticket. It stays null when at most one room
	 * exists, so single-room setups print only the table.
	 */
	String specifyRoom = null;
	/**
	 * init sets this to the operator's name. anyToPrintForPhase then overwrites it once with the
	 * first matching item's progressivo_text, or with "" when that item's progressivo is 0. If no
	 * printer has anything to print, the operator name stays here.
	 */
	String progressivoComanda = "";
	/**
	 * Latches after the first overwrite in anyToPrintForPhase. Every later printer therefore shows
	 * the same order number, taken from the first printer in printerSet that had a matching item.
	 */
	boolean progressivoComandaAvailable = false;
	OperatorList.Operator user;
	ComandaStruct cs;
	ComandaLayout comandaLayout = new ComandaLayout();
	/**
	 * Phase filter used by every selection test; -1 accepts items of all phases. The constructor
	 * sets it to -1 and no shown code changes it.
	 */
	int phaseId;
	/**
	 * When true, the first full send prints every matching item, including ones not requested.
	 * Only phase-1 rows are then flagged as sent, and phase 1 gets its own header format.
	 */
	boolean sendFirstPrintAll = false;
	
	public OrderPrinter(Context ctx, Conto conto, ComandaStruct cs, OperatorList.Operator user, boolean sendFirstPrintAll) {
		this.conto = conto;
		this.ctx = ctx;
		this.phaseId = -1;
		// user must be assigned before init runs, because init reads user.name.
		this.user = user;
		this.sendFirstPrintAll = sendFirstPrintAll;
		
		RoomList rooms = new RoomList();
		// The room lookup only matters with several rooms. The loop has no break, so if two rooms
		// share the description, the last one wins. If no description matches, specifyRoom is
		// still printed but roomId stays -1.
		if(rooms.size()>1){	
			specifyRoom = new String(rooms.getNameByTableId(this.conto.getTableId()));
			for(RoomList.Room r : rooms.getList())
				if(r.descrizione.equals(specifyRoom))
					roomId = r.id;
		}
		init(cs);
	}
	
	/**
	 * An item counts as requested only when printerSendStatus is 1. Items already at 2 are
	 * excluded here and again by the explicit != 2 checks in the print loops.
	 */
	boolean isPrintRequested(ComandaDataItem item) {
		// department sales are printed only when enabled in the layout
		if (item.type == 3)
			return comandaLayout.stampa_vendite_reparto && item.printerSendStatus == 1;
		return item.printerSendStatus == 1;
	}
	/**
	 * Re-running this with a new ComandaStruct also drops earlier warnings and resets the ticket
	 * number to the operator name. progressivoComandaAvailable is not reset, so a ticket number
	 * latched earlier stops further updates.
	 */
	void init(ComandaStruct cs) {
		this.cs = cs;
		printerSet = new DeviceList(3);
		warnings = new ArrayList<PrintWarning>();	
		progressivoComanda = user.name;
	}
	/**
	 * Returns true at the first item that passes the phase filter, is requested, and lists
	 * printerId among its primary or secondary printers. On that first hit it has the side effect
	 * of fixing progressivoComanda. Example: the first hit has progressivo 0, so the ticket header
	 * reads the "order" label followed by an empty number.
	 */
	boolean anyToPrintForPhase(int printerId) {
		for(int i=0; i<cs.phases.size(); i++) {
			ComandaPhase phase = cs.phases.get(i);
			for(int j=0; j<phase.comandaItem.size(); j++) {
				ComandaDataItem item = phase.comandaItem.get(j).item;
				if(phaseId == -1 || item.phaseId == phaseId) {
					if(isPrintRequested(item) && (Utils.arrayIndexOf(item.printerId, printerId) != -1 ||
							Utils.arrayIndexOf(item.secondaryPrinterId, printerId) != -1)) {
						if(progressivoComandaAvailable == false) {
							if(item.progressivo > 0)
								progressivoComanda = item.progressivo_text;
							else
								progressivoComanda = "";
							progressivoComandaAvailable = true;
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Scans every phase, ignoring phaseId. A single item with a non-empty menu id makes it return
	 * true, and that turns off all price, subtotal and total lines in every print path.
	 */
	boolean hasMenu() {
		for(int i=0; i<cs.phases.size(); i++) {
			ComandaPhase phase = cs.phases.get(i);
			for(int j=0; j<phase.comandaItem.size(); j++) {
				ComandaDataItem item = phase.comandaItem.get(j).item;
				if(item.getMenuId() != null && item.getMenuId().equals("") == false) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Counts only primary matches. A printer named solely in secondaryPrinterId gets 0 here, so
	 * print and printSeparate skip it even when anyToPrintForPhase is true. Example: printer 2 is
	 * secondary for every item, so its count is 0 and no ticket is printed for it.
	 */
	int getNumberOfPrimaryPrints(int printerId) {
		int count = 0;
		for(int i=0; i<cs.phases.size(); i++) {
			ComandaPhase phase = cs.phases.get(i);
			for(int j=0; j<phase.comandaItem.size(); j++) {
				ComandaDataItem item = phase.comandaItem.get(j).item;
				if((phaseId == -1 || item.phaseId == phaseId) && isPrintRequested(item) && Utils.arrayIndexOf(item.printerId, printerId) != -1)
					count++;
			}
		}
		return count;
	}
	/**
	 * Items with no printer (a null array, or 0 as the first id) would never be picked by a print
	 * loop. This marks their rows as sent, but only rows still at comanda_sent=1, so rows at other
	 * values keep theirs. comandaIds is a comma-separated id list placed directly in the IN
	 * clause.
	 */
	void setUninitializedAsPrintedForPhase() {
		for(int i=0; i<cs.phases.size(); i++) {
			ComandaPhase phase = cs.phases.get(i);
			for(int j=0; j<phase.comandaItem.size(); j++) {
				ComandaDataItem item = phase.comandaItem.get(j).item;
				if((item.phaseId == phaseId || phaseId == -1) && (item.printerId == null || item.printerId[0] == 0)) {
					ContentValues values = new ContentValues();
					values.put("comanda_sent", 2);
					Static.updateDB("comanda", values,
							"_id in ("+item.comandaIds+") AND comanda_sent=1");
				}
			}
		}
	}
	
	/**
	 * Used when the target printer is disabled. It flags only items whose sole primary printer
	 * equals index; items sent to several printers, or tied to it only as a secondary printer,
	 * keep their status. Unlike the other updates, it applies no comanda_sent condition.
	 */
	void setComandaAsPrintedAnyway(int index) {
		for(int i=0; i<cs.phases.size(); i++) {
			ComandaPhase phase = cs.phases.get(i);
			for(int j=0; j<phase.comandaItem.size(); j++) {
				ComandaDataItem item = phase.comandaItem.get(j).item;
				if(item.printerId != null && item.printerId.length == 1 && index == item.printerId[0]) {
					ContentValues values = new ContentValues();
					values.put("comanda_sent", 2);
					Static.updateDB("comanda", values,
							"_id in ("+item.comandaIds+")");
				}
			}
		}
	}
	
	/**
	 * One ticket per printer. It holds every selected item of every phase, with a header for each
	 * phase when there are several. Printed rows are flagged after each ticket, and items with no
	 * printer are flagged at the end.
	 */
	public void print() {
		boolean has_menus = hasMenu();
		ArrayList<Integer> itemsToPrint = new ArrayList<Integer>();
		// The primary counts are computed for all printers before anything prints. They depend
		// only on item data, not on the room swap, so they use the original device indexes.
		for(int j=0; j<printerSet.size(); j++){
			Device device = printerSet.get(j);
			itemsToPrint.add(getNumberOfPrimaryPrints(device.index));
		}
		for(int printerLoop=0; printerLoop<printerSet.size(); printerLoop++){
			Device device = printerSet.get(printerLoop);
			// anyToPrintForPhase runs first for every printer in order, so the ticket number
			// latches on the earliest printer with a match, even if that printer's primary count
			// is 0.
			if(anyToPrintForPhase(device.index) && itemsToPrint.get(printerLoop) > 0) {
				int realDeviceIndex = -1;
				ArrayList<String> sendUpdatesFor = new ArrayList<String>();
				PrinterGP090 pg = null;
				// realDeviceIndex keeps the original index so items assigned to the main printer
				// still match after device is replaced by the room's printer. The lookup uses
				// device.id, not the index.
				if(roomId != -1){
					realDeviceIndex=device.index;
					device = getPrinterRoom(roomId, device.id);
				}
				// A disabled printer gets no ticket. Its single-printer items are flagged anyway,
				// keyed on the index of the device after the room swap.
				if(device.enabled == false) { //NOSTAMP
					setComandaAsPrintedAnyway(device.index);
				}
				else{
					try {
						// If the printer constructor throws, pg stays null, the warning is
						// recorded, and the finally block skips close.
						pg = new PrinterGP090(ctx, device);
						PrintableDocument doc = new PrintableDocument();
						//HEADER STAMPANTE
						doc.addBlankLines(comandaLayout.numero_spazi_header);
						doc.presetFormat(4,8);
						// format code for the configured header alignment
						int alignment = 9;
						if(comandaLayout.allineamento_header == 1)
							alignment = 10;
						else if(comandaLayout.allineamento_header == 2)
							alignment = 11;
						// BArray is reused as the text buffer for every line that follows. Each
						// use either reassigns it or resets it first.
						String BArray = device.name;
						// With stampa_dati_intestazione off, the date, destination and
						// order-number lines are left out. The table, operator and cover lines
						// print regardless.
						if(comandaLayout.stampa_dati_intestazione) {
							doc.addLine(Utils.getDateTimeString(false),comandaLayout.dimensione_data_ora,alignment);  
							// An unnamed printer is labelled with the "uscita" string and its
							// index, for example "<uscita> 3" for index 3.
							if(BArray == null || BArray.length()==0)
								BArray = ctx.getString(R.string.uscita) + " " + device.index;	
							doc.addLine(BArray,comandaLayout.dimensione_stampante_destinazione,alignment);
							doc.addLine(ctx.getString(R.string.order) + " " +progressivoComanda,comandaLayout.dimensione_progressivo,alignment); //E SE non ha esecuzione il progressivo ritorna stringa vuota
						}
						String room_table = ctx.getString(R.string.table) + " " + conto.getTableDescription();
						if(specifyRoom != null)
							room_table += " - " + specifyRoom;
						doc.addLine(room_table,comandaLayout.dimensione_tavolo, 8,alignment);		
						doc.addBlankLines(1);
						// Long operator names are clipped to 20 characters. A 27-character name
						// prints only its first 20, and a 5-character name prints whole.
						int user_name_length = user.name.length();
						if(user_name_length > 20)
							user_name_length =20;
						doc.addLine(ctx.getString(R.string.operator) + ": "+ user.name.substring(0, user_name_length),comandaLayout.dimensione_operatore);
						// NUMERO COPERTI
						if(conto.nPersone > 0) {
							doc.addLine(PrintUtils.getSeparatorLine('-'), 0);
							doc.addLine(ctx.getString(R.string.customers).toUpperCase() + ": " + conto.nPersone,
									comandaLayout.dimensione_coperti,9);
						}
						
						doc.addBlankLines(1);
						// RECUPERO ITEM
						int items = 0;
						float total = 0;
						// The "complete order" banner needs all three: first full send,
						// invia_comanda_completa enabled, and more than one phase. A single-phase
						// order never shows it.
						if(sendFirstPrintAll) {
							if(comandaLayout.invia_comanda_completa && cs.phases.size() > 1) {
								doc.addLine(ctx.getString(R.string.comanda_completa),4,8,10);
								doc.addBlankLines(1);
							}
						}
						// Makes sure each phase name prints once, just before that phase's first
						// printed item. It is reset after every phase, so a phase with no matching
						// items gets no header.
						boolean phaseHeaderTested = false;
						for(int i=0; i<cs.phases.size(); i++) {
							ComandaPhase phase = cs.phases.get(i);
							// Sorts the phase in place, so items print in sorted order, and cs
							// stays sorted for any later caller.
							phase.sort();
							for(int j=0; j<phase.comandaItem.size(); j++) {
								ComandaData comanda = phase.comandaItem.get(j);
								ComandaDataItem item = comanda.item;
								boolean printerMatch = false;
								boolean secondaryPrinterMatch = false;
								// Matches the current device and, after a room swap, the original
								// main-printer index as well. An item assigned to the main printer
								// therefore still prints on the room's printer.
								if(Utils.arrayIndexOf(item.printerId, device.index) != -1 ||
										Utils.arrayIndexOf(item.printerId, realDeviceIndex) != -1)
									printerMatch = true;
								if(Utils.arrayIndexOf(item.secondaryPrinterId, device.index) != -1 ||
										Utils.arrayIndexOf(item.secondaryPrinterId, realDeviceIndex) != -1)
									secondaryPrinterMatch = true;
								// Selection rule: passes the phase filter, has a primary or
								// secondary match, is requested (or this is the first full send),
								// and is not already at status 2.
								if((phaseId == -1 || item.phaseId == phaseId) && (printerMatch || secondaryPrinterMatch) && 
										(isPrintRequested(item) || sendFirstPrintAll) &&
										item.printerSendStatus != 2) {
									if(cs.phases.size() > 1 && !phaseHeaderTested) {
										String phaseName = Static.getPrintablePhaseName(phase.index);
										// Phase-1 items on a first full send get a different line
										// format followed by appendFormat(7). Every other phase
										// header uses format 4.
										if(sendFirstPrintAll && item.phaseId == 1) {
											doc.addLine(phaseName, 6, 4);
											doc.appendFormat(7);
										}
										else
											doc.addLine(phaseName,4);
										doc.addBlankLines(1);
										phaseHeaderTested = true;
									}
									// A primary match prints the description at the configured
									// size; a secondary-only match prints at size 0.
									int descrSize = 0;
									if(printerMatch)
										descrSize = comandaLayout.dimensione_descrizione;
									else if(secondaryPrinterMatch)
										descrSize = 0;
									else
										descrSize = 4;
									BArray = "";
									// With invia_comanda_completa on, the size is recomputed. On a
									// first full send, phase 1 on its primary printer keeps the
									// configured size, and later phases or secondary copies drop
									// to 0. Otherwise a requested item matching both ways ends at
									// 0, because the secondary test runs second.
									if(comandaLayout.invia_comanda_completa == true) {
										if(sendFirstPrintAll) {
											if(item.phaseId == 1 && printerMatch)
												descrSize = comandaLayout.dimensione_descrizione;
											else if(item.phaseId > 1 || secondaryPrinterMatch)
												descrSize = 0;
										}
										else {
											if(isPrintRequested(item) && printerMatch)
												descrSize = comandaLayout.dimensione_descrizione;
											if(isPrintRequested(item) && secondaryPrinterMatch)
												descrSize = 0;
										}
									}
									
									// The item line starts as quantity, " x ", description; for
									// example 2 and "Pasta" give "2 x Pasta".
									BArray += "" + comanda.quantity;
									BArray += " x " + item.descr;
									// The piece count adds only primary-printer quantities, so
									// secondary copies never inflate it.
									if(printerMatch)
										items += comanda.quantity;
									// On a first full send only phase-1 rows are queued for
									// flagging. Later-phase items printed as part of the complete
									// order keep their current status.
									if(sendFirstPrintAll == true) {
										if(item.phaseId == 1)
											sendUpdatesFor.add(item.comandaIds);
									}
									else
										sendUpdatesFor.add(item.comandaIds);
									
									// Prices appear only when stampa_prezzi is on and the whole
									// order has no menu items.
									if(comandaLayout.stampa_prezzi == true && has_menus == false) {
										
										float subt;
										// Weighed items are priced as quantitySold × cost, rounded
										// to cents: 0.2567 × 10.00 = 2.567, then 256.7 rounds to
										// 257, giving 2.57. Other items use unitaryCost ×
										// quantity, for example 3.50 × 2 = 7.00.
										if(item.saleMeasure > 0)
											subt = Math.round(item.quantitySold * item.cost * 100f)/100f;
										else
											subt = item.unitaryCost * comanda.quantity;
										total += subt;
										// The description and the formatted price go through
										// getTwoInOneLinePrintable to form one printed line. The
										// price is also added to total.
										BArray = PrintUtils.getTwoInOneLinePrintable(BArray, Utils.formatPrice(subt));
									}
									// 9 is passed as the format for every item line, whatever
									// descrSize is.
									doc.addLine(BArray, descrSize, 9);
									
									// The literal string "null" is skipped like a real null or an
									// empty string, so that text never reaches the paper.
									if(item.secondaryDescr != null && item.secondaryDescr.length()>0 && 
											!item.secondaryDescr.equals("null"))
										doc.addLine("   " + item.secondaryDescr, 
												comandaLayout.dimensione_descrizione_secondaria);

									// Prints the weighed quantity to three decimals with the unit
									// name taken from the sale_measures array at index
									// saleMeasure; 0.25 prints as 0.250. String.format uses the
									// default locale, so the decimal separator follows it.
									if(item.saleMeasure > 0) {
										String[] saleMeasures = ctx.getResources().getStringArray(R.array.sale_measures);
										BArray = String.format("   (%.3f %s",
												item.quantitySold, saleMeasures[item.saleMeasure]);
										if(comandaLayout.stampa_prezzi  == true && has_menus == false)
											BArray += " * " + Utils.formatPriceWithCurrency(item.cost) +
											"/" + saleMeasures[item.saleMeasure];
										BArray += ")";
										doc.addLine(BArray, descrSize);
									}
									// Variants with type1 1 get "-" when type2 is 0 or "+" when
									// type2 is 1. A quantity above 1 is written before the
									// description, for example "   + 2 Cheese".
									for(int z = 0;z<item.variant.size();z++){
										ComandaData.ComandaVariantItem v = item.variant.get(z);
										String variant_string = "   ";
										if(v.type1 == 1) {
											if(v.type2 == 0)
												variant_string += "-";
											else if(v.type2 == 1)
												variant_string += "+";
										}
										if(v.quantity > 1)
											variant_string += " " + v.quantity + " " + v.descr;
										else
											variant_string += v.descr;
										
										// A variant's price is its cost times the item quantity:
										// 0.50 × 3 = 1.50. Zero-cost variants print without a
										// price and add nothing to total.
										if(comandaLayout.stampa_prezzi == true && has_menus == false) {
											float subt_v = v.cost * comanda.quantity;
											if(subt_v != 0) {
												total += subt_v;
												variant_string = PrintUtils.getTwoInOneLinePrintable(variant_string, Utils.formatPrice(subt_v));
											}
										}
										doc.addLine(variant_string, descrSize);
										if(v.second_descr != null && v.second_descr.length()>0 && !v.second_descr.equals("null"))
											doc.addLine("       (" + v.second_descr + ")",
													comandaLayout.dimensione_descrizione_secondaria);
									}
									// Notes print at the configured note size on the primary
									// printer and at size 0x00 on a secondary copy.
									if(item.note != null && item.note.length() > 0) {
										String BArray2 = "   " + item.note;
										if(printerMatch)
											doc.addLine(BArray2, comandaLayout.dimensione_nota);
										else
											doc.addLine(BArray2, 0x00);
									}
									// SEPARATORI
									if(comandaLayout.separatore_item > 0 && (printerMatch || secondaryPrinterMatch)) {
										if(cs.phases.size() == 1) {
											if(j != phase.comandaItem.size())
												if(comandaLayout.separatore_item == 1)
													doc.addSeparator();
												else
													doc.addBlankLines(1);
										}
										if(cs.phases.size() > 1) {
											if((isPrintRequested(item)) && j != phase.comandaItem.size()) {
												if(comandaLayout.separatore_item == 1)
													doc.addSeparator();
												else
													doc.addBlankLines(1);
											}
										}
									}
								}
							}
							phaseHeaderTested = false;
						}
						// The subtotal sums only the lines on this ticket. The total is the whole
						// bill from conto.calcBillAmount, so the two differ whenever the ticket
						// covers only part of the bill.
						if(comandaLayout.stampa_prezzi == true && has_menus == false) {
							doc.addBlankLines(1);
							BArray = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.subtotale).toUpperCase(), Utils.formatPrice(total));
							doc.addLine(BArray, 0x04);
							BArray = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.total).toUpperCase(), Utils.formatPrice(conto.calcBillAmount()));
							doc.addLine(BArray, 0x04);
							
						}
						// A dashed line precedes the piece count when items have no separators, or
						// when price lines were printed above it.
						if(comandaLayout.stampa_numero_pezzi == true) {
							if(comandaLayout.separatore_item == 0 || comandaLayout.stampa_prezzi == true)
								doc.addLine(PrintUtils.getSeparatorLine('-'), 0);
							BArray = "" + items + " " + ctx.getString(R.string.items);
							doc.addLine(BArray, comandaLayout.dimensione_numero_pezzi);
						}
						
						// Leaves one blank line before the first non-empty extra line only. Null
						// or empty entries in righe_addizionali are skipped.
						boolean added = false;
						for(int i = 0;i<comandaLayout.righe_addizionali.length;i++){
							if(comandaLayout.righe_addizionali[i] != null){
								if(comandaLayout.righe_addizionali[i].length()>0){
									BArray = comandaLayout.righe_addizionali[i];
								
									if(!added){
										// separatore
										doc.addBlankLines(1);
										added = true;
									}
									doc.addLine(BArray,10);
								}
							}
						}
						doc.addBlankLines(comandaLayout.numero_spazi_footer);
						// cut
						pg.print(doc);
						pg.cut();
						
						if(device.beep == true)
							pg.beep();
						
						// Reached only if print, cut and beep all returned normally. An
						// IOException or PrinterStatusException jumps to the catch blocks and
						// leaves these rows unflagged. Splitting each id list on commas and
						// joining it again wraps it in parentheses: "12,15" becomes "(12,15)".
						for(int i=0; i<sendUpdatesFor.size(); i++) {
							String updateSql[] = sendUpdatesFor.get(i).split(",");
							String whereClause = "(";
							for(int l=0; l<updateSql.length; l++) {
								if(l>0) whereClause += ",";
								whereClause += updateSql[l];
							}
							whereClause += ")";
							ContentValues values = new ContentValues();
							values.put("comanda_sent", 2);
							Static.updateDB("comanda", values,
									"_id in " + whereClause);
							values.clear();
						}
					}
					
					catch (IOException printException) {
						// An IOException is recorded as a warning with status 3 and the device
						// name, and the loop continues with the next printer.
						addWarning(new PrintWarning(3, device.name));
					} 
					catch (PrinterStatusException status) {
						// A printer status failure keeps the status carried by the exception.
						addWarning(new PrintWarning(status.printerStatus, device.name));
					}
					finally {
						// The connection is closed even after a failure. Close errors become
						// warnings too, and addWarning drops a repeat of the same status and name.
						if(pg != null) {
							try {
								pg.close();
							} catch (IOException e) {
								addWarning(new PrintWarning(3, device.name));
							} catch (PrinterStatusException status) {
								addWarning(new PrintWarning(status.printerStatus, device.name));
							}
						}
					}
				}
			}
		}
		// Runs once after all printers, flagging items that no printer could ever have picked up.
		setUninitializedAsPrintedForPhase();
	}
	
	/**
	 * Same printer selection as print, but each selected item gets its own ticket with a full
	 * header and footer. There is no first-full-send override, so only requested items are
	 * printed.
	 */
	public void printSeparate() {
		boolean has_menus = hasMenu();
		ArrayList<Integer> itemsToPrint = new ArrayList<Integer>();
		for(int j=0; j<printerSet.size(); j++){
			Device device = printerSet.get(j);
			itemsToPrint.add(getNumberOfPrimaryPrints(device.index));
		}
		for (int printerLoop = 0; printerLoop < printerSet.size(); printerLoop++) {
			Device device = printerSet.get(printerLoop);
			if(anyToPrintForPhase(device.index) && itemsToPrint.get(printerLoop) > 0) {
				PrinterGP090 pg = null;
				int realDeviceIndex = -1;
				ArrayList<String> sendUpdatesFor = new ArrayList<String>();
				if(roomId != -1) {
					realDeviceIndex=device.index;
					device = getPrinterRoom(roomId, device.id);
				}
				if(device.enabled == false) { //NOSTAMP
					setComandaAsPrintedAnyway(device.index);
				}
				else {
					try {
						pg = new PrinterGP090(ctx, device);
						// Declared outside the item loop, so total runs across all tickets for
						// this printer. Example: items at 5.00 then 3.00 show subtotals 5.00 and
						// 8.00.
						float total = 0;
						int items = 0;
						for(int i=0; i<cs.phases.size(); i++) {
							ComandaPhase phase = cs.phases.get(i);
							phase.sort();
							for(int j=0; j<phase.comandaItem.size(); j++) {
								// if found the item with the same printer id
								// then print it, if not skip and continue to find another item that
								// has the same printerId then print, skip others
								ComandaData cd = phase.comandaItem.get(j);
								ComandaDataItem item = cd.item;
								boolean printerMatch = false;
								boolean secondaryPrinterMatch = false;
								if(Utils.arrayIndexOf(item.printerId, device.index) != -1 ||
										Utils.arrayIndexOf(item.printerId, realDeviceIndex) != -1) {
									printerMatch = true;
								}
								if(Utils.arrayIndexOf(item.secondaryPrinterId, device.index) != -1 ||
										Utils.arrayIndexOf(item.secondaryPrinterId, realDeviceIndex) != -1) {
									secondaryPrinterMatch = true;
								}
								if((phaseId == -1 || item.phaseId == phaseId) && (printerMatch || secondaryPrinterMatch) && 
										isPrintRequested(item) && item.printerSendStatus != 2) {
									// A fresh document is built for each selected item and is
									// printed and cut before the next item is examined.
									PrintableDocument doc = new PrintableDocument();
									doc.addBlankLines(comandaLayout.numero_spazi_header);
									doc.presetFormat(4,8);
									// format code for the configured header alignment
									int alignment = 9;
									if(comandaLayout.allineamento_header == 1)
										alignment = 10;
									else if(comandaLayout.allineamento_header == 2)
										alignment = 11;
									// Date, destination and order number are printed only when
									// separa_item is on or the bill is take-away.
									if(comandaLayout.separa_item || conto.isTakeAway()) {
										doc.addLine(Utils.getDateTimeString(false),comandaLayout.dimensione_data_ora,alignment);
										String BArray = device.name;
										if(BArray == null  || BArray.length()==0)
											BArray = ctx.getString(R.string.uscita) + " " + device.index;
										doc.addLine(BArray,comandaLayout.dimensione_stampante_destinazione, alignment);
										BArray = ctx.getString(R.string.order) + " " + progressivoComanda; //E SE non ha esecuzione il progressivo ritorna stringa vuota
										doc.addLine(BArray,comandaLayout.dimensione_progressivo, alignment);
									}

									String room_table = ctx.getString(R.string.table) + " " + conto.getTableDescription();
									if(specifyRoom != null)
										room_table += " - " + specifyRoom;
									doc.addLine(room_table,comandaLayout.dimensione_tavolo, 8,alignment);
									doc.addBlankLines(1);
									int user_name_length = user.name.length();
									if(user_name_length > 20)
										user_name_length =20;
									doc.addLine(ctx.getString(R.string.operator) + ": "+ user.name.substring(0, user_name_length),comandaLayout.dimensione_operatore);
									// NUMERO COPERTI
									if(conto.nPersone > 0) {
										doc.addLine(PrintUtils.getSeparatorLine('-'), 0);
										doc.addLine(ctx.getString(R.string.customers).toUpperCase() + ": " + conto.nPersone,
												comandaLayout.dimensione_coperti,9);
									}
									doc.addBlankLines(1);
									doc.addSeparator();
									doc.addBlankLines(1);
									// RECUPERO ITEM
									int descrSize = 0;
									if(printerMatch)
										descrSize = comandaLayout.dimensione_descrizione;
									else if(secondaryPrinterMatch)
										descrSize = 0;
									else
										descrSize = 2;
									String BArray = "" + cd.quantity;
									BArray += " x " + item.descr;
									if(printerMatch)
										items += cd.quantity;
									// Queues the row unless this is a first full send of a phase
									// after the first.
									if (sendFirstPrintAll == false || item.phaseId == 1)
										sendUpdatesFor.add(item.comandaIds);
									if (comandaLayout.stampa_prezzi  == true && has_menus == false) {
										float subt;
										if (item.saleMeasure > 0)
											subt = Math.round(item.quantitySold * item.cost * 100f)/100f;
										else
											subt = item.unitaryCost * cd.quantity;
										total += subt;
										BArray = PrintUtils.getTwoInOneLinePrintable(BArray, Utils.formatPrice(subt));
									}
									doc.addLine(BArray, descrSize);
									
									if (item.secondaryDescr != null && item.secondaryDescr.length()>0 && !item.secondaryDescr.equals("null"))
										doc.addLine("   " + item.secondaryDescr, comandaLayout.dimensione_descrizione_secondaria);

									if(item.saleMeasure > 0) {
										String[] saleMeasures = ctx.getResources().getStringArray(R.array.sale_measures);
										BArray = String.format("   (%.3f %s",
												item.quantitySold, saleMeasures[item.saleMeasure]);
										if(comandaLayout.stampa_prezzi == true && has_menus == false)
											BArray += " * " + Utils.formatPriceWithCurrency(item.cost) +
											"/" + saleMeasures[item.saleMeasure];
										BArray += ")";
										doc.addLine(BArray, descrSize);
									}
									// In this path the note prints before the variants, always at
									// the configured note size.
									if(item.note !=null && item.note.length()>0){
										BArray = "   " + item.note;
										doc.addLine(BArray, comandaLayout.dimensione_nota);
									}
									for(int z = 0; z<item.variant.size(); z++) {
										ComandaData.ComandaVariantItem v = item.variant.get(z);
										
										String variant_string = "   ";
										if(v.type1 == 1) {
											if(v.type2 == 0)
												variant_string += "-";
											else if(v.type2 == 1)
												variant_string += "+";
										}
										// Variant quantities are not printed here, unlike in
										// print, though prices still multiply by the item
										// quantity.
										variant_string += v.descr;
										if(comandaLayout.stampa_prezzi == true && has_menus == false) {
											float subt_v = v.cost * cd.quantity;
											if(subt_v != 0) {
												total += subt_v;
												variant_string = PrintUtils.getTwoInOneLinePrintable(variant_string, Utils.formatPrice(subt_v));
											}
										}
										doc.addLine(variant_string, descrSize);
										if(v.second_descr != null && v.second_descr.length()>0 && !v.second_descr.equals("null"))
											doc.addLine("       (" + v.second_descr + ")",
													comandaLayout.dimensione_descrizione_secondaria);
									}
									if(comandaLayout.stampa_prezzi == true && has_menus == false) {
										doc.addBlankLines(1);
										doc.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.subtotale).toUpperCase(),
												Utils.formatPrice(total)), 0x04);
										doc.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.total).toUpperCase(),
												Utils.formatPrice(conto.calcBillAmount())), 0x04);
									}
									doc.addBlankLines(1);
									doc.addSeparator();
									doc.addBlankLines(1);
									boolean added = false;
									for(int k = 0; k<comandaLayout.righe_addizionali.length; k++) {
										if(comandaLayout.righe_addizionali[k] != null)
											if(comandaLayout.righe_addizionali[k].length()>0){
												BArray = comandaLayout.righe_addizionali[k];
												if(added == false){
													// separatore
													doc.addBlankLines(1);
													added = true;
												}
												doc.addLine(BArray, 10);
											}
									}
									doc.addBlankLines(comandaLayout.numero_spazi_footer);
									// cut
									pg.print(doc);
									pg.cut();
									if(device.beep == true)
										pg.beep();
									
									// sendUpdatesFor is never cleared inside the item loop, so
									// after each ticket the ids of earlier items on this printer
									// are updated again along with the new one. A failure on a
									// later item leaves earlier items already flagged.
									int size = sendUpdatesFor.size();
									for(int z=0; z<size; z++) {
										String updateSql[] = sendUpdatesFor.get(z).split(",");
										String whereClause = "(";
										for(int l=0; l<updateSql.length; l++) {
											if(l>0) whereClause += ",";
											whereClause += updateSql[l];
										}
										whereClause += ")";
										ContentValues values = new ContentValues();
										values.put("comanda_sent", 2);
										Static.updateDB("comanda", values,
												"_id in " + whereClause);
										values.clear();
									}
								}
							}
						}
					} catch (IOException printException) {
						addWarning(new PrintWarning(3, device.name));
					}
					catch (PrinterStatusException status) {
						addWarning(new PrintWarning(status.printerStatus, device.name));
					}
					finally {					
						if(pg!=null) {
							try {
								pg.close();
							}
							catch (IOException e) {
								addWarning(new PrintWarning(3, device.name));
							}
							catch (PrinterStatusException status) {
								addWarning(new PrintWarning(status.printerStatus, device.name));
							}
						}
					}
				}
			}
		}	
		setUninitializedAsPrintedForPhase();
	}

	/**
	 * Requeries cs with 0, then for each phase prints one "preorder" ticket per printer that has
	 * unsent items in that phase. Only rows of the phase whose index equals phaseNo are flagged as
	 * sent.
	 */
	public void printPreOrder(int phaseNo) {
		cs.requery(0);
		for(ComandaPhase phase : cs.phases) {
			// The local printerSet hides the field and is rebuilt for every phase, so each phase
			// sees a fresh device list.
			DeviceList printerSet = new DeviceList(3);
			// hasMenu scans all phases, so the result is the same on every iteration.
			boolean has_menus = hasMenu();
			ArrayList<Integer> itemsToPrint = new ArrayList<Integer>();
			for(int j=0; j<printerSet.size(); j++){
				Device device = printerSet.get(j);
				itemsToPrint.add(getNumberOfPrimaryPrints(phase, device.index));
			}
			for (int printerLoop = 0; printerLoop < printerSet.size(); printerLoop++) {
				Device device = printerSet.get(printerLoop);
				// The per-phase test ignores phaseId and isPrintRequested; any item not at status
				// 2 with a matching printer counts. This path never calls anyToPrintForPhase, and
				// the ticket title uses the preorder string instead of the order number.
				if(isAnythingToPrintForPhase(phase, device.index) && itemsToPrint.get(printerLoop) > 0) {
					PrinterGP090 pg = null;
					int realDeviceIndex = -1;
					ArrayList<String> sendUpdatesFor = new ArrayList<String>();
					if(roomId != -1) {
						realDeviceIndex=device.index;
						device = getPrinterRoom(roomId, device.id);
					}
					if(device.enabled == false) { //NOSTAMP
						setComandaAsPrintedAnyway(device.index);
					}
					else {
						try {
							pg = new PrinterGP090(ctx, device);
							PrintableDocument doc = new PrintableDocument();
							float total = 0;
							doc.addBlankLines(comandaLayout.numero_spazi_header);
							doc.presetFormat(4,8);
							// format code for the configured header alignment
							int alignment = 9;
							if(comandaLayout.allineamento_header == 1)
								alignment = 10;
							else if(comandaLayout.allineamento_header == 2)
								alignment = 11;
							doc.addLine(Utils.getDateTimeString(false),comandaLayout.dimensione_data_ora,alignment);
							String BArray = device.name;
							if(BArray == null  || BArray.length()==0)
								BArray = ctx.getString(R.string.uscita) + " " + device.index;
							doc.addLine(BArray,comandaLayout.dimensione_stampante_destinazione, alignment);
							BArray = ctx.getString(R.string.preorder);
							doc.addLine(BArray,comandaLayout.dimensione_progressivo, alignment);
	
							String room_table = ctx.getString(R.string.table) + " " + conto.getTableDescription();
							if(specifyRoom != null)
								room_table += " - " + specifyRoom;
							doc.addLine(room_table,comandaLayout.dimensione_tavolo, 8,alignment);
							doc.addBlankLines(1);
							int user_name_length = user.name.length();
							if(user_name_length > 20)
								user_name_length =20;
							doc.addLine(ctx.getString(R.string.operator) + ": "+ user.name.substring(0, user_name_length),comandaLayout.dimensione_operatore);
							// NUMERO COPERTI
							if(conto.nPersone > 0) {
								doc.addLine(PrintUtils.getSeparatorLine('-'), 0);
								doc.addLine(ctx.getString(R.string.customers).toUpperCase() + ": " + conto.nPersone,
										comandaLayout.dimensione_coperti,9);
							}
							doc.addBlankLines(1);
							
							// The phase name is printed whenever the phase has items, even in a
							// single-phase order. The first item's phaseId decides the
							// first-full-send format.
							if(phase.comandaItem.size() > 0) {
								String phaseName = Static.getPrintablePhaseName(phase.index);
								if(sendFirstPrintAll && phase.comandaItem.get(0).item.phaseId == 1) {
									doc.addLine(phaseName, 6, 4);
									doc.appendFormat(7);
								}
								else
									doc.addLine(phaseName,4);
								doc.addBlankLines(1);
							}
							// RECUPERO ITEM
							for(int j=0; j<phase.comandaItem.size(); j++) {
								// if found the item with the same printer id
								// then print it, if not skip and continue to find another item that
								// has the same printerId then print, skip others
								ComandaData cd = phase.comandaItem.get(j);
								ComandaDataItem item = cd.item;
								boolean printerMatch = false;
								boolean secondaryPrinterMatch = false;
								if(Utils.arrayIndexOf(item.printerId, device.index) != -1 ||
										Utils.arrayIndexOf(item.printerId, realDeviceIndex) != -1) {
									printerMatch = true;
								}
								if(Utils.arrayIndexOf(item.secondaryPrinterId, device.index) != -1 ||
										Utils.arrayIndexOf(item.secondaryPrinterId, realDeviceIndex) != -1) {
									secondaryPrinterMatch = true;
								}
								// No phase filter and no request check here: every unsent item
								// routed to this printer is printed.
								if((printerMatch || secondaryPrinterMatch) && item.printerSendStatus != 2) {
									int descrSize = 0;
									if(printerMatch)
										descrSize = comandaLayout.dimensione_descrizione;
									else if(secondaryPrinterMatch)
										descrSize = 0;
									else
										descrSize = 2;
									BArray = "" + cd.quantity;
									BArray += " x " + item.descr;
									if (sendFirstPrintAll == false || item.phaseId == 1)
										sendUpdatesFor.add(item.comandaIds);
									if (comandaLayout.stampa_prezzi  == true && has_menus == false) {
										float subt;
										if (item.saleMeasure > 0)
											subt = Math.round(item.quantitySold * item.cost * 100f)/100f;
										else
											subt = item.unitaryCost * cd.quantity;
										total += subt;
										BArray = PrintUtils.getTwoInOneLinePrintable(BArray, Utils.formatPrice(subt));
									}
									doc.addLine(BArray, descrSize);
									
									if (item.secondaryDescr != null && item.secondaryDescr.length()>0 && !item.secondaryDescr.equals("null"))
										doc.addLine("   " + item.secondaryDescr, comandaLayout.dimensione_descrizione_secondaria);
	
									if(item.saleMeasure > 0) {
										String[] saleMeasures = ctx.getResources().getStringArray(R.array.sale_measures);
										BArray = String.format("   (%.3f %s",
												item.quantitySold, saleMeasures[item.saleMeasure]);
										if(comandaLayout.stampa_prezzi == true && has_menus == false)
											BArray += " * " + Utils.formatPriceWithCurrency(item.cost) +
											"/" + saleMeasures[item.saleMeasure];
										BArray += ")";
										doc.addLine(BArray, descrSize);
									}
									if(item.note !=null && item.note.length()>0){
										BArray = "   " + item.note;
										doc.addLine(BArray, comandaLayout.dimensione_nota);
									}
									for(int z = 0; z<item.variant.size(); z++) {
										ComandaData.ComandaVariantItem v = item.variant.get(z);
										
										String variant_string = "   ";
										if(v.type1 == 1) {
											if(v.type2 == 0)
												variant_string += "-";
											else if(v.type2 == 1)
												variant_string += "+";
										}
										variant_string += v.descr;
										if(comandaLayout.stampa_prezzi == true && has_menus == false) {
											// Here the variant cost is multiplied by the item
											// quantity. With quantity 2 and cost 0.50, the line
											// shows 1.00.
											float subt_v = v.cost * cd.quantity;
											if(subt_v != 0) {
												total += subt_v;
												variant_string = PrintUtils.getTwoInOneLinePrintable(variant_string, Utils.formatPrice(subt_v));
											}
										}
										doc.addLine(variant_string, descrSize);
										if(v.second_descr != null && v.second_descr.length()>0 && !v.second_descr.equals("null"))
											doc.addLine("       (" + v.second_descr + ")",
													comandaLayout.dimensione_descrizione_secondaria);
									}
								}
							}
							// The subtotal and total lines follow the item loop, so they are
							// printed once. With items of 4.00 and 6.00, the ticket shows a
							// subtotal of 10.00.
							if(comandaLayout.stampa_prezzi == true && has_menus == false) {
								doc.addBlankLines(1);
								doc.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.subtotale).toUpperCase(),
										Utils.formatPrice(total)), 0x04);
								doc.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.total).toUpperCase(),
										Utils.formatPrice(conto.calcBillAmount())), 0x04);
							}
	
							doc.addBlankLines(1);
							doc.addSeparator();
							doc.addBlankLines(1);
							boolean added = false;
							for(int k = 0; k<comandaLayout.righe_addizionali.length; k++) {
								if(comandaLayout.righe_addizionali[k] != null)
									if(comandaLayout.righe_addizionali[k].length()>0){
										BArray = comandaLayout.righe_addizionali[k];
										if(added == false){
											// separatore
											doc.addBlankLines(1);
											added = true;
										}
										doc.addLine(BArray, 10);
									}
							}
							doc.addBlankLines(comandaLayout.numero_spazi_footer);
							// cut
							pg.print(doc);
							pg.cut();
							if(device.beep == true)
								pg.beep();
							
							// Tickets for other phases are printed but their rows keep their
							// status; only the phase numbered phaseNo is flagged.
							if(phase.index == phaseNo) {
								int size = sendUpdatesFor.size();
								for(int z=0; z<size; z++) {
									String updateSql[] = sendUpdatesFor.get(z).split(",");
									String whereClause = "(";
									for(int l=0; l<updateSql.length; l++) {
										if(l>0) whereClause += ",";
										whereClause += updateSql[l];
									}
									whereClause += ")";
									ContentValues values = new ContentValues();
									values.put("comanda_sent", 2);
									Static.updateDB("comanda", values,
											"_id in " + whereClause);
									values.clear();
								}
							}
						} catch (IOException printException) {
							addWarning(new PrintWarning(3, device.name));
						}
						catch (PrinterStatusException status) {
							addWarning(new PrintWarning(status.printerStatus, device.name));
						}
						finally {					
							if(pg!=null) {
								try {
									pg.close();
								}
								catch (IOException e) {
									addWarning(new PrintWarning(3, device.name));
								}
								catch (PrinterStatusException status) {
									addWarning(new PrintWarning(status.printerStatus, device.name));
								}
							}
						}
					}
				}
			}	
			// Runs per phase, flagging that phase's printerless items regardless of phaseNo.
			setUninitializedAsPrintedForPhase(phase);
		}
	}
	
	/**
	 * True at the first item that is not at status 2 and names printerId as primary or secondary.
	 */
	boolean isAnythingToPrintForPhase(ComandaPhase phase, int printerId) {
		for(int j=0; j<phase.comandaItem.size(); j++) {
			ComandaDataItem item = phase.comandaItem.get(j).item;
			if (item.printerSendStatus != 2)
				if(Utils.arrayIndexOf(item.printerId, printerId) != -1 ||
				   Utils.arrayIndexOf(item.secondaryPrinterId, printerId) != -1)
					return true;
		}
		return false;
	}
	/**
	 * Per-phase version of the flagging for printerless items, with no phase filter and the same
	 * comanda_sent=1 condition.
	 */
	void setUninitializedAsPrintedForPhase(ComandaPhase phase) {
		for(int j=0; j<phase.comandaItem.size(); j++) {
			ComandaDataItem item = phase.comandaItem.get(j).item;
			if(item.printerId == null || item.printerId[0] == 0) {
				ContentValues values = new ContentValues();
				values.put("comanda_sent", 2);
				Static.updateDB("comanda", values,
						"_id in ("+item.comandaIds+") AND comanda_sent=1");
			}
		}
	}
	/**
	 * Counts primary matches within one phase, with no status, phase or request check.
	 */
	int getNumberOfPrimaryPrints(ComandaPhase phase, int printerId) {
		int count = 0;
		for(int j=0; j<phase.comandaItem.size(); j++) {
			if(Utils.arrayIndexOf(phase.comandaItem.get(j).item.printerId, printerId) != -1)
				count++;
		}
		return count;
	}
	/**
	 * Finds the printer that replaces printerID in the given room through the device_room table.
	 * When there is no mapping row, it falls back to printerID itself. The cursor is closed before
	 * returning, whichever branch ran.
	 */
	private Device getPrinterRoom(int room, int printerID){
		Device d = null;
		Cursor s = Static.dataBase.rawQuery("select device_room_device_id from device_room " +
				"where device_room_room_id = " + room + " AND "+
				"device_room_main_device = " + printerID, null);
		if(s.moveToFirst()){
			int dev_id = s.getInt(0);
			d = DeviceList.getStampanteById(dev_id);
		}
		else{
			d = DeviceList.getStampanteById(printerID);
		}
		s.close();
		return d;
	}
	
	/**
	 * One failure report: the printer status (3 for IO errors in the shown code) and the device
	 * name.
	 */
	public class PrintWarning {
		public int status;
		public String name;
		
		PrintWarning(int Status, String Name) {
			name = Name;
			status = Status;
		}
	};
	/**
	 * Two warnings are equal when both status and name match; the first equal entry is returned.
	 */
	PrintWarning findWarning(PrintWarning warn) {
		for(PrintWarning w: warnings) {
			if(w.status == warn.status && (w.name == null ? warn.name == null : w.name.equals(warn.name)))
				return w;
		}
		return null;
	}
	/**
	 * Keeps warnings free of duplicates, so a printer failing on several items or on close is
	 * reported once per status.
	 */
	void addWarning(PrintWarning warn) {
		if(findWarning(warn) == null) {
			warnings.add(warn);
		}
	}
}
