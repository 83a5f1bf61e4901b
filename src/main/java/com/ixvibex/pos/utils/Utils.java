/*
 * Static helpers for a point-of-sale waiter app. They build date and time strings in fixed and
 * locale patterns, format prices and percentages from Static.Configs and the Customization flags,
 * and read or write configuration and printer rows through Static.dataBase. They also show dialogs
 * and toasts, convert comma-separated id lists to int arrays and back, and check order items
 * before payment. The database helpers need openDB to have set Static.dataBase first.
 * Static.Configs is read again on each formatting call, except by the static initializer, which
 * reads numero_decimali once when the class loads. Timestamps are in seconds for the hand-built
 * date strings and in milliseconds for the localized ones.
 */
package com.ixvibex.pos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.WaiterApplication;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.print.PrintUtils;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.db.DBData;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.SerialComanda;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Utils {
	
	/**
	 * Value getAndroidId returns when reading the secure setting throws.
	 */
	public static String DEFAULT_ANDROID_ID = "00000000000";
    public static final char CARATTERE_CORNICE_2 = '-';
    public static final char CARATTERE_CORNICE_1 = '*';
    
    public static int LUNGHEZZA_CORNICE_PRINT = 48;
	
	/**
	 * Position codes for genericConfirmation; any other value falls back to centre.
	 */
	public static final int 
		CONFIRM_CENTER = 0,
		CONFIRM_TOP = 1,
		CONFIRM_BOTTOM = 2;
	
	/**
	 * Formatter built once when the class loads; the price and percent methods below declare their
	 * own local formatters with the same name, which hide this field.
	 */
	private static DecimalFormat dformat = null;
    
    static {
		// The pattern is chosen from numero_decimali at class load: 3 gives "0.000", any other
		// value gives "0.00". Later changes to the setting do not reach this formatter.
		String format;
		if(Static.Configs.numero_decimali == 3) {
			format = "0.000";
		} else {
			format = "0.00";
		}
		dformat = new DecimalFormat(format);
		// Fixes the decimal separator to '.', whatever the device locale, so this formatter always
		// writes values like "12.50".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dformat.setDecimalFormatSymbols(dfs);
    }
	
	/**
	 * Opens a writable database through the DBData helper and stores it in Static.dataBase.
	 * getConfigsParameter, getIntestazioneCassa, getMessaggioCortesia and isInLimiteScontrino read
	 * that field, so this must run before any of them.
	 */
	public static void openDB(Context ctx) {
		DBData db_support = new DBData(ctx);
		Static.dataBase = db_support.getWritableDatabase();
	}
	
	/**
	 * Builds the folder for app files: the app-specific external files root plus a subfolder
	 * chosen by layout. Layout 1 gives "/hs/". Layout 0 gives "/mct/" for sub-layout 2, "/ral/"
	 * for 3 and "/rch/" otherwise. Any other layout returns the bare root with no trailing
	 * separator.
	 */
	public static String getSDPath () {
		String sdpath = WaiterApplication.getInstance().getApplicationContext().getExternalFilesDir("").getAbsolutePath();
		
    	switch ( Static.applLayout) {
		case 1:
			sdpath += "/hs/";
			break;
		case 0:
			if ( Static.applSubLayout == 2)
				sdpath += "/mct/";
			else if ( Static.applSubLayout == 3)
				sdpath += "/ral/";
			else
				sdpath += "/rch/";
			break;
    	}
		
		return sdpath;
	}

	// TODO: verificare uso
	public static String getMemoryRootPath() {
		// Unlike getSDPath, this returns the shared external storage root, not the app-specific
		// folder.
		File root = Environment.getExternalStorageDirectory();
		return root.getAbsolutePath();
	}

	// TODO: cambiare uso di "/" come separatore
	public static String getDateTimeString(long timestamp) {
		// The timestamp is in seconds (multiplied by 1000 here) and is read in the default time
		// zone. The result has the form dd/MM/yyyy HH:mm.
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(timestamp * 1000L);
		String dateTime = new String();
		if (now.get(Calendar.DATE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.DATE) + "/";
		// Calendar.MONTH is zero-based, so values below 9 (January to September) get the leading
		// zero, and the month printed is MONTH + 1.
		if (now.get(Calendar.MONTH) < 9)
			dateTime += "0";
		dateTime += (now.get(Calendar.MONTH) + 1) + "/";
		dateTime += now.get(Calendar.YEAR) + " ";
		if (now.get(Calendar.HOUR_OF_DAY) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.HOUR_OF_DAY) + ":";
		if (now.get(Calendar.MINUTE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.MINUTE);

		return dateTime;
	}

	/**
	 * Formats the current time as dd/MM/yyyy HH:mm, with ":ss" appended only when setSeconds is
	 * true.
	 */
	public static String getDateTimeString(boolean setSeconds) {
		Calendar now = new GregorianCalendar();
		String dateTime = new String();
		if (now.get(Calendar.DATE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.DATE) + "/";
		if (now.get(Calendar.MONTH) < 9)
			dateTime += "0";
		dateTime += (now.get(Calendar.MONTH) + 1) + "/";
		dateTime += now.get(Calendar.YEAR) + " ";
		if (now.get(Calendar.HOUR_OF_DAY) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.HOUR_OF_DAY) + ":";
		if (now.get(Calendar.MINUTE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.MINUTE);
		if(setSeconds) {
			dateTime += ":";
			if (now.get(Calendar.SECOND) < 10)
				dateTime += "0";
			dateTime += now.get(Calendar.SECOND);
		}
		return dateTime;
	}
	
	public static final int SHORT_TIME=0x0;
	public static final int LONG_TIME=0x1;
	
	/**
	 * Restituisce la stringa che rappresenta una data localizzata.
	 */
	public static String getLocalizedDateTimeString() {
		// Uses the default locale's date-time format for the current moment.
		String time = DateFormat.getDateTimeInstance().format(new Date());
		return time;
	}

	/**
	 * Restituisce la stringa che rappresenta una data localizzata.
	 */
	public static String getLocalizedDateTimeString(long timestamp) {
		// Takes milliseconds, unlike getDateTimeString(long) and getDateString(long), which take
		// seconds.
		String time = DateFormat.getDateTimeInstance().format(new Date(timestamp));
		return time;
	}

	
	/**
	 * Restituisce la stringa che rappresenta una data localizzata.
	 */
	public static String getLocalizedDateString() {
		Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(System.currentTimeMillis());
		String time = DateFormat.getDateInstance().format(new Date(calendar.getTimeInMillis()));
		return time;
	}
	
	/**
	 * Restituisce la stringa che rappresenta una data localizzata.
	 */
	public static String getLocalizedDateStringWithStyle(int style) {
		// style is a java.text.DateFormat style constant such as SHORT, MEDIUM, LONG or FULL.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String time = DateFormat.getDateInstance(style).format(new Date(calendar.getTimeInMillis()));
		return time;
	}

	/**
	 * Restituisce la stringa che rappresenta una data localizzata.
	 */
	public static String getLocalizedDateString(long timestamp) {
		// Timestamp in milliseconds; only the date part is formatted, in the default locale.
		String time = DateFormat.getDateInstance().format(new Date(timestamp));
		return time;
	}

	/**
	 * Restituisce la stringa che rappresenta un orario localizzato.
	 */
	public static String getLocalizedTimeString() {
		Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(System.currentTimeMillis());
		String time = DateFormat.getTimeInstance().format(new Date(calendar.getTimeInMillis()));
		return time;
	}

	/**
	 * Restituisce la stringa che rappresenta un orario localizzato.
	 */
	public static String getLocalizedTimeString(long timestamp) {
		// Timestamp in milliseconds; only the time of day is formatted.
		String time = DateFormat.getTimeInstance().format(new Date(timestamp));
		return time;
	}

    /**
     * Timestamp in seconds; the result has the form dd/MM/yyyy with no time.
     */
    public static String getDateString(long timestamp) {
    	Calendar now = new GregorianCalendar();
		now.setTimeInMillis(timestamp * 1000L);
		String dataString = new String();
		if (now.get(Calendar.DATE) < 10)
			dataString += "0";
		dataString += now.get(Calendar.DATE) + "/";
		if (now.get(Calendar.MONTH) < 9)
			dataString += "0";
		// The right-hand side is evaluated first as int addition, so a zero-based month of 2
		// becomes "3/", not "21/".
		dataString += now.get(Calendar.MONTH) + 1 + "/";
		dataString += "" + now.get(Calendar.YEAR);
		return dataString;
    }

	/**
	 * Same dd/MM/yyyy layout as getDateString(long), but for the current date.
	 */
	public static String getDateString() {
		Calendar now = new GregorianCalendar();
		String dataString = new String();
		if (now.get(Calendar.DATE) < 10)
			dataString += "0";
		dataString += now.get(Calendar.DATE) + "/";
		if (now.get(Calendar.MONTH) < 9)
			dataString += "0";
		dataString += now.get(Calendar.MONTH) + 1 + "/";
		dataString += "" + now.get(Calendar.YEAR);
		return dataString;
	}

	// TODO: cambiare uso di "-" come carattere di composizione di separatore data-ora
	public static String getCompactDateTimeString() {
		// Builds the current time as ddMMyyyy-HHmmss, with no separators inside the date or the
		// time.
		Calendar now = new GregorianCalendar();
		String dateTime = new String();
		if (now.get(Calendar.DATE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.DATE);
		if (now.get(Calendar.MONTH) < 9)
			dateTime += "0";
		// Compound assignment adds MONTH + 1 as an int before appending, so the month number is
		// correct.
		dateTime += now.get(Calendar.MONTH) + 1;
		dateTime += now.get(Calendar.YEAR) + "-";
		if (now.get(Calendar.HOUR_OF_DAY) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.HOUR_OF_DAY);
		if (now.get(Calendar.MINUTE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.MINUTE);
		if (now.get(Calendar.SECOND) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.SECOND);

		return dateTime;
	}
	
	/**
	 * Timestamp in seconds; returns only HH:mm in the default time zone.
	 */
	public static String getCompactTimeString(long timestamp) {
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(timestamp * 1000L);
		String dateTime = new String();
		if (now.get(Calendar.HOUR_OF_DAY) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.HOUR_OF_DAY)+":";
		if (now.get(Calendar.MINUTE) < 10)
			dateTime += "0";
		dateTime += now.get(Calendar.MINUTE);

		return dateTime;
	}

	/**
	 * Builds a short date from the given calendar: zero-padded day and month, then the year minus
	 * 2000.
	 */
	public static String getSimpleDateString(Calendar cal) {
		String date = "";
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			date += "0";
		date += cal.get(Calendar.DAY_OF_MONTH);
		if (cal.get(Calendar.MONTH) < 9)
			date += "0";
		date += cal.get(Calendar.MONTH) + 1;
		date += cal.get(Calendar.YEAR) - 2000;

		return date;
	}

	public static int getYear() {
		Calendar now = new GregorianCalendar();
		return now.get(Calendar.YEAR);
	}

	/**
	 * Doubles each single quote so the text can sit inside an SQL string literal, e.g. O'Neil
	 * becomes O''Neil.
	 */
	public static String escape(String str) {
		return str.replace("'", "''");
	}

    /**
     * Shortens text to at most maxLength characters, ending with "...", cutting at a word boundary
     * when one exists. maxLength must be at least 3, or the substring indexes go negative.
     */
    public static String ellipsize(String sIn, int maxLength) {
        if (sIn.length() <= maxLength)
            return sIn;
        // Looks for the last blank that leaves room for "...". With no blank, the text is cut
        // hard: "abcdefghijklmno" at 10 gives "abcdefg...".
        int indexOfBlank = sIn.lastIndexOf(' ', maxLength - 3);
        if (indexOfBlank == -1) {
            return sIn.substring(0, maxLength - 3) + "...";
        }
        // Moves forward word by word until adding the next word would reach maxLength. For "the
        // quick brown fox" at 12, the first blank is found at 9. Taking up to the next blank at 15
        // gives 18 characters, so the result is "the quick..." (12 characters).
        while (true) {
            int newIndex = sIn.indexOf(' ', indexOfBlank + 1);
            if (newIndex == -1)
                newIndex = sIn.length();
            if ((sIn.substring(0, newIndex) + "...").length() >= maxLength)
                return sIn.substring(0, indexOfBlank) + "...";
            indexOfBlank = newIndex;
        }
    }

	/**
	 * With print_currency_per_item set, the currency formatter is used instead. Otherwise the
	 * value is written in the default locale, with grouping and exactly numero_decimali fraction
	 * digits, e.g. 3.5 with 2 decimals gives 3.50 using the locale's separator.
	 */
	public static String formatPrice(float price) {
		if (Static.Configs.print_currency_per_item)
			return formatPriceWithCurrency(price);
		else {
            DecimalFormat dformat = (DecimalFormat)DecimalFormat.getInstance();
			dformat.setMinimumFractionDigits(Static.Configs.numero_decimali);
			dformat.setMaximumFractionDigits(Static.Configs.numero_decimali);
			return dformat.format(price);
		} 
	}

	/**
	 * Double overload with the same rules as the float version.
	 */
	public static String formatPrice(double price) {
		if (Static.Configs.print_currency_per_item)
			return formatPriceWithCurrency(price);
		else {
            DecimalFormat dformat = (DecimalFormat)DecimalFormat.getInstance();
			dformat.setMinimumFractionDigits(Static.Configs.numero_decimali);
			dformat.setMaximumFractionDigits(Static.Configs.numero_decimali);
			return dformat.format(price);
		} 
	}

	/**
	 * Writes the percentage with numero_decimali fraction digits in the default locale and appends
	 * "%". The value is not multiplied by 100, so 10 gives "10.00%" with 2 decimals.
	 */
	public static String formatPercent(float percent) {
        DecimalFormat dformat = (DecimalFormat)DecimalFormat.getInstance();
		dformat.setMinimumFractionDigits(Static.Configs.numero_decimali);
		dformat.setMaximumFractionDigits(Static.Configs.numero_decimali);
		return dformat.format(percent) + "%";
	}

	public static String formatPercent(double percent) {
        DecimalFormat dformat = (DecimalFormat)DecimalFormat.getInstance();
		dformat.setMinimumFractionDigits(Static.Configs.numero_decimali);
		dformat.setMaximumFractionDigits(Static.Configs.numero_decimali);
		return dformat.format(percent) + "%";
	}

	/**
	 * Picks the currency style in a fixed order. The Chinese customization gives the amount plus
	 * the yuan sign, and Malaysia gives an "RM" prefix. Otherwise a configured currency string is
	 * put after the amount. Failing all of these, the currency formatter of Static.locale is used,
	 * which applies that currency's own fraction digits, not numero_decimali.
	 */
	public static String formatPriceWithCurrency(float price) {
        DecimalFormat decFormat = (DecimalFormat)DecimalFormat.getInstance();
		decFormat.setMinimumFractionDigits(Static.Configs.numero_decimali);
		decFormat.setMaximumFractionDigits(Static.Configs.numero_decimali);
		String amountStr = "";
		if(Customization.cinese) {
			amountStr += decFormat.format(price) + " " + "\u00A5"; // RMB
		} else if(Customization.malaysia) {
			amountStr += "RM" + decFormat.format(price);
		} else {
			if (Static.Configs.currency != null && Static.Configs.currency.length() != 0)
				amountStr += decFormat.format(price) + " " + Static.Configs.currency;
			else
			{				
				NumberFormat format = NumberFormat.getCurrencyInstance(Static.locale);
				amountStr += format.format(price) ;
			}
		}
		return amountStr;
	}

	/**
	 * Double overload with the same branch order as the float version.
	 */
	public static String formatPriceWithCurrency(double value) {
        DecimalFormat decFormat = (DecimalFormat)DecimalFormat.getInstance();
		decFormat.setMinimumFractionDigits(Static.Configs.numero_decimali);
		decFormat.setMaximumFractionDigits(Static.Configs.numero_decimali);
		String amountStr = "";
		if(Customization.cinese) {
			amountStr += decFormat.format(value) + " " + "\u00A5"; // RMB
		} else if(Customization.malaysia) {
			amountStr += "RM" + decFormat.format(value);
		} else {
			if (Static.Configs.currency != null && Static.Configs.currency.length() != 0)
				amountStr += decFormat.format(value) + " " + Static.Configs.currency;
			else
				amountStr += NumberFormat.getCurrencyInstance(Static.locale).format(value);
		}
		return amountStr;
	}

	// esempio query: "select pagamento_elettronico from config"
	// TODO: verificare uso
    public static String getConfigsParameter(String table, String parameterName) {
    	// Reads the named column from the first row of the table and returns null when the table
    	// has no rows. Later rows are ignored.
    	String result = null;
        Cursor cursor = Static.dataBase.query(table, new String[] { parameterName }, null, null, null, null, null);
        if (cursor.moveToFirst())
            result = cursor.getString(0);
		cursor.close();
        return result;
	}

	public static int setConfigsParameter(String table, String parameterName,
            String parameterValue) {
        // Passes a null selection to Static.updateDB and returns what that call returns.
        ContentValues values = new ContentValues();
        values.put(parameterName, parameterValue);
        return Static.updateDB(table, values, null);
	}
	
	public static int setConfigsParameter(String table, String parameterName,
            int parameterValue) {
        ContentValues values = new ContentValues();
        values.put(parameterName, parameterValue);
        return Static.updateDB(table, values, null);
	}
	
	/**
	 * Pairs names and values by index, so parameterValues must be at least as long as
	 * parameterNames. A repeated name keeps the last value, because ContentValues.put replaces
	 * earlier entries.
	 */
	public static int setConfigsParameters(ArrayList<String> parameterNames, ArrayList<String> parameterValues) {
        ContentValues values = new ContentValues();
        int i = 0;
        for( i = 0 ; i < parameterNames.size(); i++) {
            values.put(parameterNames.get(i), parameterValues.get(i));
        }
        
        // With an empty name list, the database is not touched and 0 is returned.
        if(i > 0) {
        	return Static.updateDB("config", values, null);
        } else {
        	return 0;
        }
	}

	public static boolean isAddressValid(String address) {
		if (address == null)
			return false;
		String tokens[] = address.split("\\.");
		if (tokens.length != 4)
			return false;
		return true;
	}

	/**
	 * Configures an error dialog with a warning icon and an OK button that does nothing more. Any
	 * exception while building it is swallowed, so a bad context fails silently.
	 */
	public static void genericAlert(Context ctx, String msg) {
		try {
            CustomAlertDialog dialog = new CustomAlertDialog(ctx);
            dialog.setTitle(R.string.error);
            dialog.setMessage(msg);
            dialog.setIcon(R.drawable.warning_white);
            dialog.setCancelable(true);
			dialog.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
				@Override
				public void onPositiveButtonPressed() {
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Same as genericAlert(Context, String), but with an empty title and an exclamation icon.
	 */
	public static void genericAlert1(Context ctx, String msg) {
		try {
			CustomAlertDialog dialog = new CustomAlertDialog(ctx);
			dialog.setTitle("");
			dialog.setMessage(msg);
			dialog.setIcon(R.drawable.circle_exclamation_white);
			dialog.setCancelable(true);
			dialog.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
				@Override
				public void onPositiveButtonPressed() {
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Resource-id variant: the message is looked up with ctx.getString(rsc).
	 */
	public static void genericAlert(Context ctx, int rsc) {
		try {
			CustomAlertDialog dialog = new CustomAlertDialog(ctx);
			dialog.setTitle(R.string.error);
			dialog.setMessage(ctx.getString(rsc));
			dialog.setIcon(R.drawable.warning_white);
			dialog.setCancelable(true);
			dialog.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
				@Override
				public void onPositiveButtonPressed() {
				}
			});
			
		} catch (Exception e) {
		}
	}

	/**
	 * Takes its title from the caller, cannot be cancelled, and prints the stack trace on failure
	 * instead of ignoring it.
	 */
	public static void genericAlert(Context ctx, String title, String msg) {
		try {
			CustomAlertDialog dialog = new CustomAlertDialog(ctx);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setIcon(R.drawable.warning_white);
			dialog.setCancelable(false);
			dialog.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
				@Override
				public void onPositiveButtonPressed() {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the platform AlertDialog. The OK button calls cancel(), which also fires onDismiss, so
	 * the listener runs both on OK and on back-press or outside touch.
	 */
	public static void genericAlert(Context ctx, String msg, DialogInterface.OnCancelListener onDismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(" ")
		       .setIcon(R.drawable.ic_dialog_alert_gray)
			   .setMessage(msg)
			   .setOnCancelListener(onDismiss)
		       .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Platform dialog with a fixed error title and the I/O error message; OK cancels it.
	 */
	public static void IOErrorAlert(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.error))
		       .setMessage(ctx.getString(R.string.io_error))
		       .setIcon(R.drawable.ic_dialog_alert_gray)
		       .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Title-only platform dialog with no message body; OK cancels it.
	 */
	public static void notAuthorizedAlert(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.action_not_allowed))
		       .setIcon(R.drawable.ic_dialog_alert_gray)
		       .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes the "table already closed" error (EVENT_ERROR_COMANDA) to the local log.
	 * operatorId is the operator the log entry is recorded for.
	 */
	public static void logTableAlreadyClosed(int operatorId, Context ctx, Conto conto) {
		LogEntry logEntry = new LogEntry();
		logEntry.event = LogEntry.LogEvent.EVENT_ERROR_COMANDA;
		logEntry.operatorId = operatorId;
		// The description joins three localized strings with single spaces, so its wording follows
		// the device language.
		logEntry.description = ctx.getString(R.string.error) + " " + ctx.getString(R.string.order) + " " + ctx.getString(R.string.table_already_closed);
		logEntry.tavolo = conto.getTableDescription();
		// The POSLog constructor does the saving; the object is not kept.
		new POSLog(logEntry, POSLog.SAVE_LOCAL_LOG);
	}

	/**
	 * Tells the user that the table is already closed; OK finishes the given activity.
	 */
	public static void tableAlreadyClosedDialog(Context ctx, final Activity activity) {
		// A null activity is allowed; OK then leaves every activity open.
		CustomAlertDialog dialog = new CustomAlertDialog(ctx);
		dialog.setTitle(R.string.error);
		dialog.setMessage(ctx.getString(R.string.table_already_closed));
		dialog.setIcon(R.drawable.warning_white);
		dialog.setCancelable(true);
		dialog.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
			@Override
			public void onPositiveButtonPressed() {
				if (activity != null)
					activity.finish();
			}
		});
	}

	/**
	 * length goes straight to Toast.makeText and should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG. The offsets are always zero.
	 */
	public static void genericConfirmation(Context ctx, String msg, int position, int length) {
		Toast toast = Toast.makeText(ctx, msg, length);
		int toastPosition = Gravity.CENTER;
		switch (position) {
		case CONFIRM_BOTTOM:
			toastPosition = Gravity.BOTTOM;
			break;
		case CONFIRM_TOP:
			toastPosition = Gravity.TOP;
			break;
		}
		toast.setGravity(toastPosition, 0, 0);
		toast.show();
	}

	public static ArrayList<String> getIntestazioneCassa() {
		ArrayList<String> data = new ArrayList<String>();
		// An empty column array makes SQLiteDatabase.query select every column. Only the first row
		// is read.
		Cursor cursor = Static.dataBase.query("parametri_printf",
				new String[] {}, null, null, null, null, null);
		// When the table is empty, an empty list is returned. Otherwise the six header lines are
		// added in order, each passed through PrintUtils.getMiddlePrintable.
		if (cursor.moveToFirst()) {
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor
					.getColumnIndex("printf_intestazione_riga_1"))));
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor.getColumnIndex("printf_intestazione_riga_2"))));
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor.getColumnIndex("printf_intestazione_riga_3"))));
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor.getColumnIndex("printf_intestazione_riga_4"))));
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor.getColumnIndex("printf_intestazione_riga_5"))));
			data.add(PrintUtils.getMiddlePrintable(cursor.getString(cursor.getColumnIndex("printf_intestazione_riga_6"))));
		}
		cursor.close();
		return data;
	}

	public static ArrayList<String> getMessaggioCortesia() {
		ArrayList<String> data = new ArrayList<String>();
		Cursor cursor = Static.dataBase.query("parametri_printf",
				new String[] {}, null, null, null, null, null);
		// Adds the ten courtesy lines as stored, with no centering. A NULL column adds null to the
		// list.
		if (cursor.moveToFirst()) {
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_1")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_2")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_3")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_4")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_5")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_6")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_7")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_8")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_9")));
			data.add(cursor.getString(cursor.getColumnIndex("printf_riga_cortesia_10")));
		}
		cursor.close();
		return data;
	}

	/**
	 * carica l'immagine indicata dal percorso "filename" scalandone le dimensioni per adattarle alla "page_width"
	 */
	public static Bitmap loadAndRescaleBitmapFile(String filename, int page_width) {
		// A missing or empty name, or the literal text "null", means no image. The name is taken
		// as relative to getSDPath.
		if (filename == null || filename.length() == 0
				|| filename.equalsIgnoreCase("null"))
			return null;
		
		String sdPath = getSDPath();
		String path = sdPath + filename;
		
		File f = new File(path);
		if(!f.exists())
			return null;

		Bitmap raw_bmp = null;

		try {
			// The first decode reads only the dimensions. The second decode uses inSampleSize =
			// outWidth / page_width with integer division, e.g. 1200 wide on a 384 page gives 3.
			// The decoder may round this down to a power of two, so the result is not scaled to
			// page_width exactly.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			if (opts.outWidth > 0) {
				if (opts.outWidth > page_width) {
					opts.inSampleSize = opts.outWidth / page_width;
				} else {
					opts.inSampleSize = 1;
				}
			}
			// decodeFile returns null when the file cannot be decoded; running out of memory also
			// yields null.
			raw_bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			// mandare notifica all'utente -> impossibile caricare l'immagine - memoria insufficiente
			raw_bmp = null;
		}
		return raw_bmp;
	}	
	

	public static CharSequence getCurrency() {
		// Returns the configured currency as stored, which may be null or empty.
		return Static.Configs.currency;
	}

	public static void customToast(Context ctx, String msg, int duration) {
		// ctx must be an Activity, because its layout inflater is used through a cast.
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);

		TextView modif_text = (TextView) layout
				.findViewById(R.id.custom_toast_text);
		modif_text.setText(msg);
		modif_text.setTypeface(FontUtils.light);
		
		Toast toast = new Toast(ctx);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public static void customToast(Context ctx, String msg, int icon, int duration) {
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);

		TextView modif_text = (TextView) layout
				.findViewById(R.id.custom_toast_text);
		modif_text.setText(msg);
		modif_text.setTypeface(FontUtils.light);

		ImageView modif_icon = (ImageView) layout.findViewById(R.id.custom_toast_icon);
		// An icon of 0 leaves the icon view at the visibility set in the layout.
		if (icon != 0) {
			modif_icon.setVisibility(View.VISIBLE);
			modif_icon.setImageResource(icon);
		}

		Toast toast = new Toast(ctx);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public static void errorToast(Context ctx, int rsc) {
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.error_toast, null);

		TextView modif_text = (TextView) layout
				.findViewById(R.id.error_toast_text);
		modif_text.setText(ctx.getString(rsc));
		modif_text.setTypeface(FontUtils.light);
		
		Toast toast = new Toast(ctx);
		// Error toasts sit 50 pixels above the bottom and stay for the long duration.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public static void errorToast(Context ctx, String msg) {
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.error_toast, null);

		TextView modif_text = (TextView) layout
				.findViewById(R.id.error_toast_text);
		modif_text.setText(msg);
		modif_text.setTypeface(FontUtils.light);
		
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same placement and duration as errorToast, but with the info layout.
	 */
	public static void infoToast(Context ctx, String msg) {
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View layout = inflater.inflate(R.layout.info_toast, null);

		TextView modif_text = (TextView) layout
				.findViewById(R.id.info_toast_text);
		modif_text.setText(msg);
		modif_text.setTypeface(FontUtils.light);
		
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	//  TODO: gestione decimali non standard
	public static int getRounding(float total) {
		// Returns the cents to add so the amount lands on the nearest multiple of 5 cents, from -2
		// to +2. Only two decimal places are considered. For 12.37, part3 = 37 and the remainder
		// is 2, which rounds down to 35 and returns -2. For 12.38 the remainder is 3, which rounds
		// up to 40 and returns +2.
		int part1 = (int) total;
		double part2 = (total - part1) * 100.0;
		// Math.round absorbs float error such as 0.37 turning into 36.99999 after multiplying by
		// 100.
		int part3 = (int) Math.round(part2);
		int remainder = part3 % 5;

		int roundedAmount = part3 / 5;
		roundedAmount *= 5;
		if (remainder > 2)
			roundedAmount += 5;

		return roundedAmount - part3;
	}

	// TODO: unificare con getTagListFromTextField
	public static int[] getPrinterListFromTextField(String stampanti) {
		// Parses "1,3,5" to {1,3,5}. Null, an empty string or a lone "0" give null. A bad token
		// becomes 0 in its slot, e.g. "1, 3" gives {1,0} because " 3" keeps its space. split drops
		// trailing empty parts, so "1,3," gives {1,3}.
		int printerList[] = null;
		if (stampanti != null && stampanti.length() != 0) {
			String tokens[] = stampanti.split(",");
			if (!(tokens.length == 1 && tokens[0].equals("0"))) {
				printerList = new int[tokens.length];
				for (int i = 0; i < tokens.length; i++) {
					try {
						int value = Integer.parseInt(tokens[i]);
						printerList[i] = value;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						printerList[i] = 0;
					}
				}
			}
		}
		return printerList;
	}

	/**
	 * Writes each id followed by a comma: {1,3} gives "1,3,", which getPrinterListFromTextField
	 * reads back as {1,3}. A null array gives "".
	 */
	public static String getTextFieldFromPrinterList(int printerList[]) {
		String list = "";
		if (printerList != null) {
			for (int i = 0; i < printerList.length; i++) {
				list += printerList[i] + ",";
			}
		}
		return list;
	}

	/**
	 * Returns the index of the first match, or -1 when the array is null or the element is absent.
	 */
	public static int arrayIndexOf(int printerList[], int element) {
		if (printerList == null)
			return -1;
		for (int i = 0; i < printerList.length; i++) {
			if (printerList[i] == element)
				return i;
		}
		return -1;
	}

	public static String wifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo reports the address with its bytes in little-endian order. Reversing them on a
		// little-endian host puts the first octet in the high byte, e.g. 0x0A01A8C0 becomes
		// 0xC0A8010A, which is 192.168.1.10.
		int ipAddress = wifiInfo.getIpAddress();

		// Convert little-endian to big-endian if needed
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			ipAddress = Integer.reverseBytes(ipAddress);

		// toByteArray gives the minimal two's-complement bytes. An address of 0 yields a single
		// byte, getByAddress throws, and null is returned.
		byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

		String ipAddressString;
		try {
			ipAddressString = InetAddress.getByAddress(ipByteArray)
					.getHostAddress();
		} catch (UnknownHostException ex) {
			ipAddressString = null;
		}
		return ipAddressString;
	}

	public static String readInputStreamAsString(InputStream in)
			throws IOException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Reads with the platform default charset and drops line terminators, so lines are joined
		// with nothing between them. The caller keeps ownership of the stream and closes it.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String read;

		while ((read = br.readLine()) != null) {
			sb.append(read);
		}

		return sb.toString();
	}

	// TODO: unificare con getPrinterListFromTextField
	public static int[] getTagListFromTextField(String tags) {
		// Same parsing rules as getPrinterListFromTextField: null, empty or a lone "0" give null,
		// and unparsable tokens become 0.
		int tagList[] = null;
		if (tags != null && tags.length() != 0) {
			String tokens[] = tags.split(",");
			if (!(tokens.length == 1 && tokens[0].equals("0"))) {
				tagList = new int[tokens.length];
				for (int i = 0; i < tokens.length; i++) {
					try {
						int value = Integer.parseInt(tokens[i]);
						tagList[i] = value;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tagList[i] = 0;
					}
				}
			}
		}
		return tagList;
	}

	public static boolean isBillOkForPayment(Context ctx, Conto bill, int print) {
		// Wraps the bill into a SerialComanda for the given print mode and runs the item checks on
		// it.
		SerialComanda comanda = new SerialComanda(bill, print);
		return isBillOkForPayment(ctx, comanda);
	}

	/**
	 * Only items with product_id > 0 are checked. The first failing item shows an alert and
	 * returns false, so later items are not examined.
	 */
	public static boolean isBillOkForPayment(Context ctx, SerialComanda comanda) {
		for (int i = 0; i < comanda.size(); i++) {
			SerialComanda.SerialComandaItem item = comanda.getItem(i);
			if (item.product_id > 0) {
				ProductList.Product productInfo = ProductList.getProductById(item.product_id);
				// Products sold by measure must have a positive sold quantity.
				if (productInfo.saleMeasure > 0 && item.getQuantitySold() <= 0) {
					Utils.genericAlert(ctx, ctx.getString(R.string.not_allowed_product_by_weight_with_zero_quantity));
					return false;
				}
				// Products priced at closure cannot go to payment with a zero cost.
				if (item.cost == 0 && productInfo.priceAtClosure) {
					Utils.genericAlert(ctx, ctx.getString(R.string.not_allowed_product_with_zero_amount));
					return false;
				}
				if (isProductNegative(item)) {
					Utils.genericAlert(ctx, ctx.getString(R.string.negative_amount_product));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Adds variant costs to the item cost, subtracting those of type 0. Cost 5 with a type-0
	 * variant of 6 gives -1, which counts as negative. Quantity does not enter the sum.
	 */
	static boolean isProductNegative(SerialComanda.SerialComandaItem item) {
		float cost = item.cost;
		for (int i = 0; i < item.variants.size(); i++) {
			SerialComanda.SerialComandaVariant variante = item.variants.get(i);
			// le varianti di tipo 0 riducono il costo
			if (variante.type == 0)
				cost -= variante.cost;
			else
				cost += variante.cost;
		}
		return cost < 0;
	}

	public static boolean isInLimiteScontrino(float conto) {
		// Reads printf_limit from the first row; with no rows the limit stays 0.
		Cursor params = Static.dataBase.rawQuery("select * from parametri_printf", null);
		float limiteScontrino = 0;
		if (params.moveToFirst()) {
			limiteScontrino = params.getFloat(params.getColumnIndex("printf_limit"));
		}
		params.close();
		// A limit of 0 or below means no limit. A total equal to the limit is accepted: with a
		// limit of 100, 100 passes and 100.01 fails.
		if (limiteScontrino > 0 && conto > limiteScontrino)
			return false;
		else
			return true;
	}

	public static String getAndroidId() {
		String androidId = DEFAULT_ANDROID_ID;
		try {
			// Needs MainClient's instance for its content resolver. Any exception keeps
			// DEFAULT_ANDROID_ID.
			androidId = Settings.Secure.getString(MainClient.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}
	
	/**
	 * Base-10 check; see the radix overload for the rules.
	 */
	public static boolean isInteger(String s) {
	    return isInteger(s,10);
	}

	/**
	 * Checks digits only, for any length. An empty string and a lone "-" fail, "+5" fails, and a
	 * minus sign is accepted only at index 0. Values beyond int range still pass, and radix 16
	 * accepts "ff".
	 */
	public static boolean isInteger(String s, int radix) {
	    if(s.isEmpty()) return false;
	    for(int i = 0; i < s.length(); i++) {
	        if(i == 0 && s.charAt(i) == '-') {
	            if(s.length() == 1) return false;
	            else continue;
	        }
	        if(Character.digit(s.charAt(i),radix) < 0) return false;
	    }
	    return true;
	}

	public static boolean isNetworkAvailable(Context context) {

		boolean networkStatus = false;

		try {
			ConnectivityManager connectivity =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// From Android M onward, the active network's capabilities are asked for internet
			// access. With no active network they come back null, and the resulting exception ends
			// in the catch with false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
				networkStatus = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			} else {
				// On older versions, a connected or connecting active network counts as available.
				if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnectedOrConnecting()) {
					networkStatus = true;
				}
			}
		} catch (Exception e) {
		}
		return networkStatus;
	}

}
