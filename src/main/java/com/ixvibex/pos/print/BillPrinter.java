/*
 * Builds and prints a table's pre-bill (proforma) receipt on the pre-bill printer. The constructor
 * stores the bill, operator, order and rebate, and print() then walks every phase and item of the
 * order. It writes lines into a PrintableDocument and builds up the subtotal, the VAT-free total
 * and the embedded VAT as it goes, then adds the rebate, the service charge, the VAT breakdown and
 * a footer. The finished document goes to one of three printer drivers, chosen by platform.
 * Printer failures do not escape print(); they are collected as deduplicated PrintWarning entries
 * in warnings for the caller to read.
 */
package com.ixvibex.pos.print;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.VatItem;
import com.ixvibex.pos.order.ComandaData;
import com.ixvibex.pos.order.ComandaPhase;
import com.ixvibex.pos.order.ComandaStruct;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.pos.utils.taxutils.TaxUtils;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import print.Print;

public class BillPrinter {
    /**
     * Records one print failure: the printer status code and the device name it came from; two
     * warnings are equal when both fields match.
     */
    public class PrintWarning{
    	public int status;
    	public String name;
    	
    	PrintWarning(int status, String name) {
    		this.name = name;
    		this.status = status;
    	}
    };
    /**
     * Filled only through addWarning, so each status and device-name pair appears at most once; it
     * is recreated empty by init.
     */
    public ArrayList<PrintWarning> warnings;

	Context ctx = null;
	/**
	 * The pattern always gives two decimals, e.g. 4.3 becomes "4.30"; the callers then swap any
	 * dot for a comma.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
    String specifyRoom = null;
    float abbuono;
	ComandaStruct cs;
	Conto conto = null;
	OperatorList.Operator operatore;
	/**
	 * Running sums filled while items are printed; they are not reset in init or print, so they
	 * build up over every print() call on one instance.
	 */
	private double totaleNonFiscali = 0;
	private double totaleTasse = 0;
	/**
	 * Taken from the first item whose category yields one; after that it is kept for all later
	 * items and calls, so the whole bill uses a single VAT rate.
	 */
	private VatItem tableVat;
    /**
     * One entry per item once tableVat is known, used only to decide which VAT-breakdown lines
     * appear.
     */
    private class VatData {
        int vatIndex;
        float vatValue;
        boolean vatFree;
    }

	
	public BillPrinter(Context ctx, Conto billConto, ComandaStruct cs, float abbuono, OperatorList.Operator operatore){
		conto = billConto;
		this.ctx = ctx;
		this.operatore = operatore;
		RoomList rl = new RoomList();
		// The room name is added to the header only when more than one room exists, since with one
		// room it tells the reader nothing.
		if (rl.size() > 1)
			specifyRoom = rl.getNameByTableId(conto.getTableId());
		init(cs, abbuono);
	}

	void init(ComandaStruct cs, float abbuono) {
		this.cs = cs;
		this.abbuono = abbuono;
		warnings = new ArrayList<PrintWarning>();
	}

	public void print(String doc_type_name) {
		DeviceList.Device d = DeviceList.getStampantePreconti(ctx);
        int printerWidth = d.printerWidth;
        String sep = PrintUtils.getSeparatorLine('-');
        ArrayList<VatData> vat_data = new ArrayList<VatData>();
		PrinterEscPos debugPrinter = null;
		try {
			// Sunmi V1/V1s devices always use PrinterV1; otherwise an open Bluetooth handle
			// selects PrinterMHE200, and failing that printOnPos() is called before falling back
			// to PrinterGP090.
			if (Platform.isSunmiV1() || Platform.isSunmiV1s()) {
				debugPrinter = new PrinterV1(ctx, d);
			} else {
                if (Print.IsOpened() && MainClient.isBluetoothEnabled())    // printer handle exists
                	debugPrinter = new PrinterMHE200(ctx, d);
                else {
                    MainClient.getInstance().printOnPos();
                    debugPrinter = new PrinterGP090(ctx, d);
                }
            }

            PrintableDocument printableDocument = new PrintableDocument();

			if(Static.Configs.stampa_intestazione_preconto) {
                printableDocument.addLines(Utils
                        .getIntestazioneCassa());
                printableDocument.addBlankLines(1);
            }
			
			// table name
			String tableName = ctx.getString(R.string.table).toUpperCase() + ": "
					+ conto.getTableDescription();

			// table nickname
			if (conto.isSplitted()) {
				tableName += "/" + conto.nickname;
			}
            if (specifyRoom != null)
                tableName += " (" + specifyRoom + ")";
			printableDocument.addLine(tableName, 9);
            printableDocument.addLine(ctx.getString(R.string.operator).toUpperCase() + ": " + operatore.name);
            printableDocument.addBlankLines(1);

			String order_measures[] = ctx.getResources().getStringArray(
					R.array.sale_measures);

            // Collects item prices and paid variants, then the rebate is subtracted and the
            // service charge added; this final value is the printed total.
            double subtotal = 0.0f;

            for(int phaseNumber = 0; phaseNumber < cs.phases.size(); phaseNumber++) {
                ComandaPhase phase = cs.phases.get(phaseNumber);

                for (int i = 0; i < phase.comandaItem.size(); i++) {
                    ComandaData o = phase.comandaItem.get(i);
                    ComandaData.ComandaDataItem item = o.item;
                    float price = item.cost;
                    // price by quantity sold
                    if (item.saleMeasure > 0) {
                        // Weighted items are priced as quantity times cost, rounded to cents, e.g.
                        // 0.345 × 12.50 = 4.3125 → round(431.25) = 431 → 4.31.
                        price = (float) Math
                                .round((item.quantitySold * price) * 100) / 100;
                    }
                    String str = "";
                    // Only these item types get a quantity. With unit-price printing on, a
                    // separate "qty x unit price" line goes before the description and the
                    // description has no prefix.
                    if (item.type == 0
                            || item.type == 3
                            || item.type == 14
                            || item.type == 10) {
                        if (!Static.Configs.stampa_prezzo_unitario)
                            str += String.format("%d", o.quantity)
                                    + " x ";
                        else
                            printableDocument.addLeftOrRightOnlyLine(
                                    o.quantity + " x "
                                            + Utils.formatPrice(item.unitaryCost), 0);
                    }

                    // Descriptions are cut to 30 characters so the text and price fit on one line.
                    String descr = item.descr.substring(0,
                            item.descr.length() > 30 ? 30 : item.descr.length());
                    if (Static.Configs.print_alternative_descriptions && item.altDescr != null) {
                        String altDescr = item.altDescr.substring(0,
                                item.altDescr.length() > 30 ? 30 : item.altDescr.length());
                        // An alternative description replaces the main one only when it is
                        // non-empty and not the literal text "null".
                        if (altDescr != null && altDescr.length() > 0 && !altDescr.equalsIgnoreCase("null"))
                            descr = altDescr;
                    }
                    str += descr;
                    String prezzo = decimalFormat.format(price).replace(".", ",");
                    printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(str, prezzo));

                    subtotal += price;
                    // tableVat is looked up only while it is still null, so only the first item
                    // with a service VAT decides the rate.
                    if (tableVat == null) {
                        tableVat = CategoryList.getTableServiceVat(item.categoryId);
                    }

                    //add VatData
                    if (tableVat != null) {
                        VatData vatData = new VatData();
                        vatData.vatFree = tableVat.vatFree;
                        // Type 4 items are always counted as taxable, but vatIndex and vatValue
                        // are still copied only when tableVat itself is not VAT-free.
                        if (item.type == 4){
                        	vatData.vatFree = false;
                        }
                        if (!tableVat.vatFree) {
                            vatData.vatIndex = tableVat.vatIndex;
                            vatData.vatValue = tableVat.vatValue;
                        }

                        // adding up the total
                        if (vatData.vatFree)
                            totaleNonFiscali += price;
                        else
                            totaleTasse += price * (vatData.vatValue / (vatData.vatValue + 100f));
                        vat_data.add(vatData);
                    }

                    // sale measure details
                    if (item.saleMeasure > 0) {
                        // The unit-cost precision comes from numero_decimali, e.g. 2 gives "%.3f
                        // %s x %.2f %s/%s"; order_measures is indexed directly by saleMeasure.
                        str = String.format("%.3f %s x %." + Static.Configs.numero_decimali + "f %s/%s",
                                item.quantitySold, order_measures[item.saleMeasure],
                                item.unitaryCost, Utils.getCurrency(),
                                order_measures[item.saleMeasure]);
                        printableDocument.addLine(str);
                    }

                    for (int j = 0; j < item.variant
                            .size(); j++) {
                        ComandaData.ComandaVariantItem comandaVariantItem = item.variant.get(j);
                        // Free variants are skipped entirely. Paid ones are charged per ordered
                        // unit and go into subtotal, and their embedded VAT goes into the VAT
                        // total when the table VAT is not VAT-free.
                        if (comandaVariantItem.cost != 0) {
                            str = "   "
                                    + comandaVariantItem.descr
                                    .substring(
                                            0,
                                            comandaVariantItem.descr
                                                    .length() > 30 ? 30
                                                    : comandaVariantItem.descr
                                                    .length());

                            price = comandaVariantItem.cost * o.quantity;
                            subtotal += price;
                            if (tableVat != null && !tableVat.vatFree)
                                totaleTasse += price * (tableVat.vatValue / (tableVat.vatValue + 100f));
                            String res = decimalFormat.format(price).replace(".", ",");
                            printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(str, res));
                        }
                    }
                    if (Static.Configs.stampa_note_scontrino) {
                        if (item.note != null && item.note.length() > 0)
                            printableDocument.addLine(" " + item.note);
                    }
                }
            }

			// The rebate is taken off the subtotal and shown as a negative amount.
			if(abbuono != 0) {
				subtotal -= abbuono;
				printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable("   "
						+ ctx.getString(R.string.rebate), decimalFormat.format( -abbuono).replace(".", ",")));
			}
			
			printableDocument.addLine(sep);

            //configure service charge
            if(Static.Configs.service_charge_automatic) {
                float service_charge_rate = (float) Static.Configs.service_charge_rate;
                if (service_charge_rate != 0) {
                    printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.subtotale),
                            decimalFormat.format(subtotal).replace(".", ",")));
                    String service_charge_label = Static.Configs.service_charge_name + " " + Utils.formatPercent(service_charge_rate);
                    double service_charge_value = 0;
                    // With rate 10, subtotal 50 and 10 of VAT-free goods, the charge is 10 × 50 /
                    // 100 = 5.00 when VAT-free goods count, or 10 × 40 / 100 = 4.00 when they do
                    // not.
                    if (Static.Configs.service_charge_include_vat_free)
                        service_charge_value = (service_charge_rate * subtotal);
                    else
                        service_charge_value = (service_charge_rate * (subtotal - totaleNonFiscali));
                    service_charge_value /= 100;
                    if (service_charge_value > 0) {
                        // Rounded to cents before it is printed and before it is added to
                        // subtotal.
                        service_charge_value = (float) Math.round(service_charge_value * 100) / 100;

                        printableDocument
                                .addLine(
                                        PrintUtils
                                                .getTwoInOneLinePrintable(
                                                        service_charge_label,
                                                        decimalFormat
                                                                .format(service_charge_value)
                                                                .replace(".", ",")));
                    }
                    // Added even when it is not positive, although the line is printed only when
                    // it is above zero.
                    subtotal += service_charge_value;
                }
            }

			printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.totale_euro),
					decimalFormat.format(subtotal).replace(".", ",")));

            printableDocument.addBlankLines(1);

            // Footer
            if (doc_type_name != null) {
                printableDocument.addLine(doc_type_name);
            }
            // The VAT breakdown is printed only for VAT-inclusive pricing with the pre-bill
            // breakdown option turned on.
            if (!Static.Configs.vat_exclusive & Static.Configs.stampa_scorporo_preconto) {
                printableDocument.addSeparator('-');
                if (hasVatFreeItems(vat_data)) {
                    double nonfiscali = getTotaleNonFiscali();
                    String vatFreeStr = TaxUtils.getVATFreeDescription(ctx);
                    printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(
                            Customization.isMalaysia()?ctx.getString(R.string.imponibile):vatFreeStr, Utils.formatPrice(nonfiscali)));
                }
                if (hasNonVatFreeItems(vat_data)) {
                    // The taxable base is whatever remains of the total after VAT and VAT-free
                    // goods, e.g. 22.20 − 2.20 − 10.00 = 10.00, so the rebate, service charge and
                    // variants all land here.
                    double totale_imponibile = subtotal - totaleTasse - totaleNonFiscali;
                    if (totale_imponibile != 0) {
                        printableDocument.addLine(PrintUtils.getTwoInOneLinePrintable(
                            ctx.getString(R.string.imponibile) + " " + Utils.formatPercent(Float.parseFloat(tableVat.vatPercentage)/100), Utils.formatPrice(totale_imponibile)));
                        String vatStr = TaxUtils.getVATDescription();
                        printableDocument
                                .addLine(PrintUtils.getTwoInOneLinePrintable((Static.Configs.stampa_descrittore_iva ? vatStr + " " + tableVat.vatDescriptor : vatStr) + " "
                                        + Utils.formatPercent(Float.parseFloat(tableVat.vatPercentage)/100), Utils.formatPrice(totaleTasse)));
                    }
                }
            }


            // mark it as "not a bill" (just a proforma)
            if (Static.Configs.stampa_warning_non_fiscale) {
                printableDocument.addLine(PrintUtils.getMiddlePrintable(ctx.getString(R.string.get_bill)));
                printableDocument.addBlankLines(1);
            }
			
			printableDocument.addLine(Utils.getDateTimeString(false));

			// print the document
			debugPrinter.print(printableDocument);
			// The paper is cut only after the whole document has been sent; the beep follows only
			// if the device is set up for it.
			debugPrinter.cut();

            if(d.beep)
                debugPrinter.beep();
		} catch (PrinterEscPos.PrinterStatusException e) {
			addWarning(new PrintWarning(e.printerStatus, d.name));
		} catch (IOException e) {
			// Every I/O failure is recorded with the fixed status 3, whatever the underlying
			// cause.
			addWarning(new PrintWarning(3, d.name));
		} finally {
			// The printer is closed even after a failure; if close fails the same way,
			// deduplication in addWarning keeps a single entry.
			if (debugPrinter != null)
				try {
					debugPrinter.close();
				} catch (IOException e) {
					addWarning(new PrintWarning(3, d.name));
				}  catch (PrinterEscPos.PrinterStatusException e) {
					addWarning(new PrintWarning(e.printerStatus, d.name));
				}
		}
	}

    /**
     * True as soon as any entry is taxable, which turns on the taxable-base and VAT lines.
     */
    private boolean hasNonVatFreeItems(ArrayList<VatData> vat_data) {
        for (VatData vd : vat_data)
            if (!vd.vatFree)
                return true;
        return false;
    }

    private double getTotaleNonFiscali() {
	    return totaleNonFiscali;
	}

	/**
	 * True as soon as any entry is VAT-free, which turns on the VAT-free total line.
	 */
	private boolean hasVatFreeItems(ArrayList<VatData> vat_data) {
        for (VatData vd : vat_data)
            if (vd.vatFree)
                return true;
        return false;
    }
	
	/**
	 * Linear scan matching on status and device name; returns the stored warning or null.
	 */
	PrintWarning findWarning(PrintWarning in) {
    	for(PrintWarning w : warnings)
    		if (w.status == in.status && (w.name == null ? in.name == null : w.name.equals(in.name)))
    			return w;
    	return null;
    }
    
    /**
     * Adds only warnings not already present, so repeated failures from the same printer are
     * reported once.
     */
    void addWarning(PrintWarning in) {
    	PrintWarning e = findWarning(in);
    	if (e == null)
    		warnings.add(in);
    }

}
