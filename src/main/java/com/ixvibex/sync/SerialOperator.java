/*
 * Carries one operator's record to the server and applies a received record to the local operator
 * table. send opens a socket and does a one-line text handshake tagged with the device's Android
 * id. It then writes this whole object with Java serialization and waits for a closing line.
 * update copies the operator's settings into the row whose _id matches.
 */
package com.ixvibex.sync;

import android.content.ContentValues;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Static;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;

public class SerialOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Written along with this object in send, so OperatorList.Operator must be Serializable or
	 * writeObject throws NotSerializableException.
	 */
	OperatorList.Operator operator;
	
	public SerialOperator(int id) {
		operator = new OperatorList.Operator(id);
	}
	
	public void send() throws IOException {
		
		Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
		try {
		BufferedReader m_in;
		PrintWriter m_out;

		m_in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Autoflush is on, so println pushes the handshake out before readLine blocks waiting for
		// the reply.
		m_out = new PrintWriter(
				new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);

		m_out.println("SU&" + MainClient.getInstance().getAndroidId() + "\r");
		// The reply text is ignored; the call only makes sure the peer has answered before the
		// object bytes follow on the same socket.
		m_in.readLine();

		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(this);
		out.flush();

		// Blocks until the peer sends one more line, so the streams are closed only after it has
		// answered the object.
		m_in.readLine();
		m_in.close();
		m_out.close();
		out.close();
		socket.close();
		} finally {
			socket.close();
		}

	}

	public void update() {
		
		ContentValues values;
		values = new ContentValues();
		values.put("operator_pagine_categorie",				operator.pagine_categorie);
		values.put("operator_ordinamento_categorie",		operator.ordinamento_categorie);
		values.put("operator_ordinamento_prodotti",			operator.ordinamento_prodotti);
		values.put("operator_orientamento_tablet",			operator.orientamento_tablet);
		values.put("operator_selezione_tavoli",				operator.selezione_tavoli);
		values.put("operator_preconto_esci",				operator.preconto_esci);
		values.put("operator_stampa_spostamento_tavolo",	operator.stampa_spostamento_tavolo);
		values.put("operator_permetti_invio_senza_stampa",	operator.permetti_invio_senza_stampa);
		values.put("operator_mostra_tavoli_da_servire",		operator.mostra_tavoli_da_servire);
		values.put("operator_mostra_tavoli_serviti",		operator.mostra_tavoli_serviti);
		values.put("operator_mostra_tavoli_con_preconto",	operator.mostra_tavoli_preconto);
		values.put("operator_mostra_tempo_tavoli",			operator.mostra_tempo_tavoli);
		values.put("operator_mostra_portta_tavoli",			operator.mostra_portata_tavoli);
		values.put("operator_permetti_ordinamento_tavoli",	operator.permetti_ordinamento_tavoli);
		values.put("operator_permetti_ordinamento_tempi",	operator.permetti_ordinamento_tempi);
		values.put("operator_eliminazione_articoli",		operator.eliminazione_articoli);
		values.put("operator_storno_gift",					operator.storno_gift);
		values.put("operator_storno_personal",				operator.storno_personal);
		values.put("operator_storno_broken",				operator.storno_broken);
		values.put("operator_storno_reklamation",			operator.storno_reklamation);
		values.put("operator_deposito",						operator.deposito_cassa);
		values.put("operator_prelievo",						operator.prelievo_cassa);
		values.put("operator_voucher_cash",					operator.voucher_incasso);
		values.put("operator_voucher_sell",					operator.voucher_vendita);
		values.put("operator_daily_report",					operator.lettura_giornaliera);
		values.put("operator_own_daily_report",				operator.lettura_giornaliera_operatore);
		values.put("operator_permetti_cambio_listino",		operator.cambio_listino);
		// The condition is built as text from the numeric id, for example "_id=7" for operator 7.
		Static.updateDB("operator", values, "_id="+operator.id);

	}

}
