/*
 * Holds one audit-log record as public, mutable fields that start at 0, null, false or -1, and is
 * filled in by callers before being handed to POSLog. The nested LogEvent enum maps between events
 * and integer codes by declaration position, and builds a list of localized, de-duplicated labels
 * for the events.
 */
package com.ixvibex.pos.utils.log;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//TODO valutare se include dati sensibili o private
public class LogEntry {
	public int id = 0;
	public long timestamp = 0;
	public int operatorId = 0;
	public String description = null;
	public String tavolo = null;
	public String signature = null;
	public boolean training = false; // TODO assure it is necessary
	public double amount = -1;
	public int itemsNum = -1;
	public long orderNumber = 0;
	public LogEvent event = null;
	
	/**
	 * fromInteger and toInteger use declaration order, so inserting or reordering constants
	 * changes every later numeric code listed in the trailing comments.
	 */
	public static enum LogEvent {
		EVENT_UNKNOWN, //0
		EVENT_DELETE_COMANDA, //1
		EVENT_DELETE_ITEM, //2
		EVENT_CHANGE_PRICE, //3
		EVENT_LOGIN_LOGOUT, //4
		EVENT_DRAWER, // 5
		EVENT_DELETE_DOC, //6
		EVENT_ADD_COMANDA, //7
		EVENT_Z_REPORT, // 8
		EVENT_ISSUE_BILL, //9
		EVENT_CHANGE_PRICELIST, //10
		EVENT_MOVE_CONTO, // 11
		EVENT_SHIFT, // 12
		EVENT_WALLET, // 13
		EVENT_CHANGE_QUANTITY, // 14
		EVENT_ERROR_COMANDA; // 15

		/**
		 * Any value outside 0..15, such as -1 or 16, falls back to EVENT_UNKNOWN; 5, for example,
		 * returns EVENT_DRAWER.
		 */
		public static LogEvent fromInteger(int x) {
			LogEvent[] le = LogEvent.values();
			if (x >= 0 && x < le.length)
				return le[x];
			else
				return EVENT_UNKNOWN;
		}

		public static int toInteger(LogEvent le) {
			// A null argument throws NullPointerException, because ordinal() is called on it.
			return le.ordinal();
		}

		/**
		 * Labels come out in declaration order, but repeats are dropped, so a label's index in the
		 * list is not its event's ordinal. EVENT_UNKNOWN, EVENT_Z_REPORT, EVENT_ISSUE_BILL,
		 * EVENT_SHIFT and EVENT_WALLET have no branch and all share the R.string.tutti label, so
		 * they collapse into one first entry, leaving at most 12 labels.
		 */
		public static ArrayList<String> getEvents(Context context) {
			List<LogEvent> events = Arrays.asList(LogEvent.values());
			String tmpEvent;
			ArrayList<String> tmpEvents = new ArrayList<String>();

			for (int i = 0; i < events.size(); i++) {
				// The label is reset to R.string.tutti on each pass, so a constant without a
				// branch below gets that label and not the previous event's text.
				tmpEvent = context.getString(R.string.tutti);
				LogEvent e = events.get(i);
				if (e == LogEvent.EVENT_DELETE_COMANDA)
					tmpEvent = context.getString(R.string.cancellazione) + " "
							+ context.getString(R.string.order);
				else if (e == LogEvent.EVENT_ADD_COMANDA)
					tmpEvent = context.getString(R.string.order);
				else if (e == LogEvent.EVENT_DELETE_ITEM)
					tmpEvent = context.getString(R.string.cancellazione);
				else if (e == LogEvent.EVENT_CHANGE_PRICE)
					tmpEvent = context.getString(R.string.cambio_prezzo);
				else if (e == LogEvent.EVENT_LOGIN_LOGOUT)
					tmpEvent = context.getString(R.string.login) + "/"
							+ context.getString(R.string.logout);
				else if (e == LogEvent.EVENT_DRAWER)
					tmpEvent = context.getString(R.string.open_drawer);
				else if (e == LogEvent.EVENT_DELETE_DOC)
					tmpEvent = context.getString(R.string.delete) + " "
							+ context.getString(R.string.document);
				else if (e == LogEvent.EVENT_ADD_COMANDA)
					tmpEvent = context.getString(R.string.order);
				else if (e == LogEvent.EVENT_CHANGE_PRICELIST)
					tmpEvent = context.getString(R.string.listino);
				else if (e == LogEvent.EVENT_MOVE_CONTO)
					tmpEvent = context.getString(R.string.spostamento);
				else if (e == LogEvent.EVENT_CHANGE_QUANTITY)
					tmpEvent = context.getString(R.string.change_quantity);
				else if (e == LogEvent.EVENT_ERROR_COMANDA)
					tmpEvent = context.getString(R.string.order) + " "
							+ context.getString(R.string.error);
				// Duplicates are detected by string equality, so two events whose resources
				// resolve to the same text also merge into one entry.
				if (tmpEvents.indexOf(tmpEvent) == -1) // event is not in list
					tmpEvents.add(tmpEvent);
			}
			return tmpEvents;
		}
	};
}
