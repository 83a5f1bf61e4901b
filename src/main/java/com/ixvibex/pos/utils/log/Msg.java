/*
 * Data holder for a text message that POSMsg sends to the server.
 */
package com.ixvibex.pos.utils.log;

public class Msg {
	public int id = 0;
	public long timestamp = 0;
	public String operatore = null;
	public String messaggio = null;
	public String tavolo = null;
}
