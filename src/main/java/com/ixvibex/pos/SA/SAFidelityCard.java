/*
 * Reads a fidelity card's data from a MIFARE Classic tag in the constructor and keeps it in
 * fields. A caller can then add to the spent total, which is written back to the tag, and build
 * receipt lines. All amounts are longs that the receipt divides by 100. The remaining credit is
 * the ceiling less the total and the deposit.
 */
package com.ixvibex.pos.SA;

import android.content.Context;
import android.nfc.tech.MifareClassic;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.print.PrintUtils;
import com.ixvibex.pos.utils.Crypto;
import com.ixvibex.pos.utils.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SAFidelityCard {
	
	/**
	 * Kept from the constructor because incrementTotale reuses it. The card must stay connected
	 * between reading and writing.
	 */
	MifareClassic tag;
	
	private int idCard;
	private int idCliente = -1;
	private String Nome;
	private String Indirizzo;
	private Date scadenza;
	private Date emissione;
	private long massimale;
	private long totale;
	private long cauzione;
	private Date chiusura;
	

	/**
	 * Each sector must be authenticated with key A before its blocks can be read, so the reads are
	 * grouped per sector. Sector 2 gives blocks 8 to 10, sector 3 gives blocks 12 to 14, and
	 * sector 4 gives block 16. A failed authentication or read throws IOException, and then no
	 * object is built.
	 */
	public SAFidelityCard (MifareClassic tag_arg) throws IOException{
		tag = tag_arg;
		
		byte[] key = Crypto.getKey();
		tag.authenticateSectorWithKeyA(2, key);
		
		// Read values and set attributes
		byte[] initialBlock = tag.readBlock(8);
		byte[] name1 = tag.readBlock(9);
		byte[] name2 = tag.readBlock(10);
		tag.authenticateSectorWithKeyA(3, key);
		byte[] address1 = tag.readBlock(12);
		byte[] address2 = tag.readBlock(13);
		byte[] credit = tag.readBlock(14);
		tag.authenticateSectorWithKeyA(4, key);
		byte[] caution = tag.readBlock(16);
		
		// ID
		byte[] tmp = new byte[8];
		// Four bytes go into the front of an 8-byte buffer, and getInt reads just those four,
		// big-endian. So bytes 12 to 15 of block 8 give the card id.
		System.arraycopy(initialBlock, 12, tmp, 0, 4);
		setIdCard(ByteBuffer.wrap(tmp).getInt());
		
		tmp = new byte[8];
		System.arraycopy(initialBlock, 4, tmp, 0, 4);
		// The stored int is multiplied by 1000L, so the product is a long and cannot overflow.
		// Emissione is always set, so a stored 0 gives the 1970 epoch date.
		setEmissione(new Date(ByteBuffer.wrap(tmp).getInt()*1000L));
		tmp = new byte[8];
		System.arraycopy(initialBlock, 8, tmp, 0, 4);
		long time = ByteBuffer.wrap(tmp).getInt()*1000L;
		// A stored value of 0 leaves scadenza null, so callers of getScadenza must allow for null.
		if (time!=0) setScadenza(new Date(time));
		
		// CLIENT NAME
		setNome(new String(name1)+new String(name2));
		// CLIENT ADDRESS
		setIndirizzo(new String(address1)+new String(address2));
		// MASSIMALE / TOTALE
		tmp = new byte[8];
		// Block 14 holds two big-endian longs: the ceiling in bytes 0 to 7 and the spent total in
		// bytes 8 to 15. incrementTotale writes back the same layout.
		System.arraycopy(credit, 0, tmp, 0, 8);
		setMassimale(ByteBuffer.wrap(tmp).getLong());
		tmp = new byte[8];
		System.arraycopy(credit, 8, tmp, 0, 8);
		setTotale(ByteBuffer.wrap(tmp).getLong());
		// CAUZIONE
		tmp = new byte[8];
		System.arraycopy(caution, 0, tmp, 0, 8);
		setCauzione(ByteBuffer.wrap(tmp).getLong());
	}
	
	/**
	 * totale is changed in memory first. Then the whole 16-byte block 14 is rebuilt from massimale
	 * and the new totale and written after authenticating sector 3. value is not range-checked,
	 * and a negative value lowers the total.
	 */
	public void incrementTotale(long value) throws IOException{
		// add value to credit
		totale+=value;
		byte[] key = Crypto.getKey();
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.putLong(massimale);
		buf.putLong(totale);
		tag.authenticateSectorWithKeyA(3, key);
		tag.writeBlock(14, buf.array());
	}
	
	public int getIdCard() {
		return idCard;
	}

	public void setIdCard(int idCard) {
		this.idCard = idCard;
	}

	public int getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(int idCliente) {
		this.idCliente = idCliente;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String nome) {
		Nome = nome;
	}

	public String getIndirizzo() {
		return Indirizzo;
	}

	public void setIndirizzo(String indirizzo) {
		Indirizzo = indirizzo;
	}

	public Date getScadenza() {
		return scadenza;
	}

	public void setScadenza(Date scadenza) {
		this.scadenza = scadenza;
	}

	public Date getEmissione() {
		return emissione;
	}
	
	public void setEmissione(Date emissione) {
		this.emissione = emissione;
	}

	public long getMassimale() {
		return massimale;
	}

	public void setMassimale(long massimale) {
		this.massimale = massimale;
	}

	public long getTotale() {
		return totale;
	}

	public void setTotale(long totale) {
		this.totale = totale;
	}

	public long getCauzione() {
		return cauzione;
	}

	public void setCauzione(long cauzione) {
		this.cauzione = cauzione;
	}
	
	public Date getChiusura() {
		return chiusura;
	}

	public void setChiusura(Date chiusura) {
		this.chiusura = chiusura;
	}
	
	/**
	 * Example: massimale 5000, totale 1200 and cauzione 500 give 3300. The result can go below
	 * zero.
	 */
	public long getResiduo() {
		return (massimale - totale - cauzione);
	}

	/**
	 * Builds five lines: a title with the card id, then total, remaining credit, deposit and
	 * ceiling. getTwoInOneLinePrintable lays out each label and amount on one line. Amounts are
	 * divided by 100.0 first, so a stored 3300 is passed to formatPrice as 33.0.
	 */
	public ArrayList<String> getRecepitLines(Context ctx) {
		String TxtFill = ctx.getString(R.string.sa_fidelity_payment_str) + " " + String.valueOf(idCard);
		ArrayList<String> txtLines = new ArrayList<String>();
		txtLines.add(TxtFill);
		String value = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.sa_fidelity_total_str), Utils.formatPrice(getTotale()/100.0));
		txtLines.add(value);
		// Same formula as getResiduo, written inline.
		value = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.sa_fidelity_remaining_credit_str), Utils.formatPrice((getMassimale()-getCauzione()-getTotale())/100.0));
		txtLines.add(value);
		value = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.sa_fidelity_deposit_str), Utils.formatPrice(getCauzione()/100.0));
		txtLines.add(value);
		value = PrintUtils.getTwoInOneLinePrintable(ctx.getString(R.string.sa_fidelity_max_str), Utils.formatPrice(getMassimale()/100.0));
		txtLines.add(value);
		
		return txtLines;
	}
	
	
}
