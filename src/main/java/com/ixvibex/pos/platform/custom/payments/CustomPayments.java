/*
 * Integer codes for payment processing kinds, numbered 0 to 16 with no gaps or duplicates, and 0
 * is PAYMENT_PROC_NONE. They are plain int constants, so any other int still compiles but matches
 * none of them.
 */
package com.ixvibex.pos.platform.custom.payments;

public class CustomPayments {
	
	public static final int PAYMENT_PROC_NONE = 0;
	public static final int PAYMENT_PROC_ADITECH_PELECARD = 1;
	public static final int PAYMENT_PROC_KASSATIIMI_POINT = 2;
	public static final int PAYMENT_PROC_IXVIBEX_HOTEL = 3;	
	public static final int PAYMENT_PROC_VOUCHER = 4;
	public static final int PAYMENT_CARD_WITH_STORED_CREDIT = 5;
	public static final int PAYMENT_PROC_CUSTOMER_WALLET = 6;
	public static final int PAYMENT_PROC_SATISPAY = 7;
	public static final int PAYMENT_PROC_CASHMATIC = 8;	
	public static final int PAYMENT_PROC_HOBEX = 9;
	/**
	 * Unlike most codes here, this one and 5 drop the PROC part of the name.
	 */
	public static final int PAYMENT_CLASSIC_CARD = 10;
	public static final int PAYMENT_PROC_CASHLOGY = 11;
	public static final int PAYMENT_PROC_GLORY = 12;
	public static final int PAYMENT_PROC_ACCONTI = 13;
	public static final int PAYMENT_PROC_PAYBOX = 14;
	public static final int PAYMENT_PROC_POS_INGENICO = 15;
	public static final int PAYMENT_PROC_CIMA = 16;


}
