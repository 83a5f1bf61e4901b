/*
 * Holds build-variant flags that are read once from boolean resources when the class loads, plus
 * feature switches with default values. setCustomParameters copies them into Static.Configs and
 * the layout fields. Its blocks run in order, so later ones win: with malaysia and ixvibex both
 * set, applLayout becomes 0 and then 1. The final check looks at versione_fiscale after all
 * variants have run. With only ixvibex set, versione_fiscale stays true, so manageStorni becomes
 * false and menu becomes true.
 */
package com.ixvibex.pos.platform.custom;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.WaiterApplication;
import com.ixvibex.pos.utils.Static;

public class Customization {

	/**
	 * These initialisers call WaiterApplication.getInstance() at class load, so that instance must
	 * exist before Customization is first used.
	 */
	public static boolean aditech = WaiterApplication.getInstance().getResources().getBoolean(R.bool.adytech);
	public static boolean cinese = WaiterApplication.getInstance().getResources().getBoolean(R.bool.cinese);
	public static boolean birmana = WaiterApplication.getInstance().getResources().getBoolean(R.bool.birmania);
	public static boolean malaysia = WaiterApplication.getInstance().getResources().getBoolean(R.bool.malaysia);
	public static boolean germania = WaiterApplication.getInstance().getResources().getBoolean(R.bool.germany);

	public static boolean ixvibex = WaiterApplication.getInstance().getResources().getBoolean(R.bool.ixvibex);

	public static boolean write_right_to_left = false;
	public static boolean refund_decrease = false;
	public static boolean notpaid_do_not_increment_grand_total = false;

	/**
	 * Private; its only use is to seed versione_fiscale.
	 */
	private static boolean fiscale 				= true;

	public static boolean electronicJournal = false;

    public static boolean manageStorni = true;

    public static boolean menu = false;
    public static boolean tadSupport = true;

	// Applies the configuration overrides of the active customization flags
	public static void setCustomParameters() {
		// Reset first, so each variant block can only clear it and calling this again gives the
		// same result.
		Static.Configs.versione_fiscale = fiscale;
		if (aditech) {		
			write_right_to_left = true;
			refund_decrease = true;
			notpaid_do_not_increment_grand_total = true;
			Static.Configs.printBillAsBitmap = true;
			Static.Configs.versione_fiscale = false;
		}
		if (cinese) {
			Static.Configs.printBillAsBitmap = true;
			Static.Configs.versione_fiscale = false;
			Static.Configs.currency = "¥";
		}
		if (birmana) {
			Static.Configs.printBillAsBitmap = true;
			Static.Configs.versione_fiscale = false;
		}

		if (malaysia) {
			Static.Configs.versione_fiscale = false;
			Static.Configs.print_currency_per_item = true;
			Static.Configs.currency = "RM";
			Static.Configs.commercial_tax_name = "GST";
			// This layout can still be overridden by the ixvibex block that runs later.
			Static.applLayout = 0;
			Static.applSubLayout = 1;
			electronicJournal = true;
		}

		if (germania) {
			Static.Configs.versione_fiscale = false;
		}

		if (ixvibex) {
			Static.applLayout = 1;
		}
		
		// Read only after every variant block, so any variant that cleared it keeps manageStorni
		// and menu at their defaults.
		if (Static.Configs.versione_fiscale) {
		    manageStorni = false;
            menu = true;
        }
	}

	/**
	 * Returns the stored flag, which setCustomParameters never changes.
	 */
	public static boolean isAdytech() {
		return aditech;
	}

	public static boolean isMalaysia() {
		return malaysia;
	}
	
	public static boolean isIxvibex() {
		return ixvibex;
	}

}
