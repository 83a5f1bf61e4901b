/*
 * Client-side wrappers for a shift and cash-wallet HTTP service on port 8081 of the host held in
 * Static.Configs.serverIP. Each method builds a URL by appending query parameters to a string,
 * creates a POSHttpClient for it, attaches a result handler and starts it on
 * AsyncTask.THREAD_POOL_EXECUTOR. Every call therefore returns at once, and its result arrives
 * later through one of the four callback interfaces. Handlers react only to status 200; any other
 * status produces no callback, so a caller waiting on one gets nothing back when a request fails.
 * The bill transfers reload tables through MainClient instead of using a callback, and a
 * change-shift id is kept in local preferences apart from the server calls.
 */
package com.ixvibex.pos.shifts;

import android.os.AsyncTask;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.google.gson.Gson;

@SuppressWarnings("CanBeFinal")
public class Shifts {

    /**
     * Operation type codes for the type argument of addWalletOperation; the int value is sent
     * unchanged in the query string, so the server must use the same numbering.
     */
    public static final int PRELIEVO_CASSA = 0;
    public static final int VERSAMENTO_CASSA = 1;
    public static final int TRASFERIMENTO_BORSELLINO = 2;
    public static final int INCASSO_CONTANTI = 3;

    @SuppressWarnings("unused")
    public static class Shift {
        public int id;
        public int shiftOperator;
        public int openerOperator;
        public int closenerOperator;
        public double openValue;
        public double closeValue;
        public long startingTime;
        public long endingTime;
    }

    /**
     * Each interface carries one response body already converted to the named type; the conversion
     * happens inside the result handler before the callback runs.
     */
    public interface IntegerCallbackInterface {
        void onIntReturn(int value);
    }

    public interface DoubleCallbackInterface {
        void onDoubleReturn(double value);
    }

    public interface ShiftCallbackInterface {
        void onShiftReturn(Shift value);
    }

    public interface StringCallbackInterface {
        void onStringReturn(String value);
    }

    /**
     * Values are concatenated with Java's default formatting, so a double such as 50 becomes
     * startingValue=50.0 and 10000000 becomes startingValue=1.0E7, which the server has to accept
     * as is. The callback receives the body parsed as an int.
     */
    public static void openShift(int shiftOperator, int opener, double startingValue, IntegerCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/openShift";
        url += "?shiftOperator=" + shiftOperator;
        url += "&opener=" + opener;
        url += "&startingValue=" + startingValue;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    // The body is cast to String and parsed with Integer.parseInt; a non-numeric
                    // body throws NumberFormatException inside the handler and the callback is not
                    // reached.
                    if(response.code == 200)
                        callback.onIntReturn(Integer.parseInt((String) response.response));
                }
            }
        );
        // The thread pool executor lets several requests run at the same time instead of one after
        // another. Two calls issued back to back, such as openShift then getCurrentShift, may
        // therefore finish in either order. The URL was given to the constructor, and the empty
        // string is only the task argument.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Same pattern as openShift. Here shift is the id of the shift being closed, and endingValue
     * is formatted the same way as startingValue.
     */
    public static void closeShift(int shift, int closener, double endingValue, IntegerCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/closeShift";
        url += "?shift=" + shift;
        url += "&closener=" + closener;
        url += "&endingValue=" + endingValue;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onIntReturn(Integer.parseInt((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The body is handed over raw, so whatever format the server uses for the list must be parsed
     * by the caller.
     */
    public static void getShiftOperatorList(StringCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getShiftOperatorList";
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onStringReturn((String) response.response);
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Same as getShiftOperatorList, against a different endpoint; the raw body is passed on
     * unparsed.
     */
    public static void getNotShiftOperatorList(StringCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getNotShiftOperatorList";
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onStringReturn((String) response.response);
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The operator id is the only parameter, so it selects which open shift the server reports.
     */
    public static void getCurrentShift(int operator, ShiftCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getCurrentShift";
        url += "?operator=" + operator;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200) {
                        // Gson returns null for an empty body, so the callback can receive null
                        // even on status 200, and callers must check for it.
                        Shift s = new Gson().fromJson((String) response.response, Shift.class);
                        callback.onShiftReturn(s);
                    }
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Fetches a shift by its id instead of by operator; parsing and the null case match
     * getCurrentShift.
     */
    public static void getShift(int shiftId, ShiftCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getShift";
        url += "?shiftId=" + shiftId;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200) {
                        Shift s = new Gson().fromJson((String) response.response, Shift.class);
                        callback.onShiftReturn(s);
                    }
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The time parameter is last in the URL although third in the signature; order is irrelevant
     * because parameters are named. The callback receives the body parsed as an int.
     */
    public static void addWalletOperation(int type, double value, long time, int shiftOperator, int operator, IntegerCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/addWalletOperation";
        url += "?type=" + type;
        url += "&value=" + value;
        url += "&shiftOperator=" + shiftOperator;
        url += "&operator=" + operator;
        url += "&time=" + time;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onIntReturn(Integer.parseInt((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Each of the four shift totals parses the body with Double.parseDouble, so a body of 12.5
     * delivers 12.5, and a non-numeric body throws inside the handler with no callback.
     */
    public static void getTotalWithdrawShift(int shift, DoubleCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getTotalWithdrawShift";
        url += "?shift=" + shift;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onDoubleReturn(Double.parseDouble((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void getTotalDepositShift(int shift, DoubleCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getTotalDepositShift";
        url += "?shift=" + shift;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onDoubleReturn(Double.parseDouble((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void getTotalPaymentsShift(int shift, DoubleCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getTotalPaymentsShift";
        url += "?shift=" + shift;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onDoubleReturn(Double.parseDouble((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void getTotalWalletTransfertShift(int shift, DoubleCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getTotalWalletTransfertShift";
        url += "?shift=" + shift;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onDoubleReturn(Double.parseDouble((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * -1 in either argument is treated as no value and nothing is sent. No result handler is set,
     * so the outcome of the request is never reported back.
     */
    public static void updateOperation(int idOperation, int shift) {
        if(idOperation == -1 || shift == -1)
            return;
        String url = "http://" + Static.Configs.serverIP + ":8081/updateWalletOperation";
        url += "?shift=" + shift;
        url += "&idOperation=" + idOperation;
        POSHttpClient client = new POSHttpClient(url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Only -1 is skipped; other negative ids are still sent to the server. No handler is set here
     * either.
     */
    public static void deleteOperation(int idOperation) {
        if(idOperation == -1)
            return;
        String url = "http://" + Static.Configs.serverIP + ":8081/deleteWalletOperation";
        url += "?idOperation=" + idOperation;
        POSHttpClient client = new POSHttpClient(url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Takes an operator id rather than a shift id and delivers the parsed double body.
     */
    public static void getLastWallet(int operator, DoubleCallbackInterface callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getLastWallet";
        url += "?operator=" + operator;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callback.onDoubleReturn(Double.parseDouble((String) response.response));
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Any negative id stops the call, a wider guard than the -1 checks in updateOperation and
     * deleteOperation.
     */
    public static void transferBills(int operatorOrigin, int operatorDestination) {
        if(operatorOrigin < 0 || operatorDestination < 0)
            return;

        String url = "http://" + Static.Configs.serverIP + ":8081/transferBills";
        url += "?operatorOrigin=" + operatorOrigin;
        url += "&operatorDestination=" + operatorDestination;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    // After a successful transfer the table data is reloaded from the server, so
                    // the local view reflects the moved bills without any callback from the
                    // caller.
                    if(response.code == 200)
                        MainClient.getInstance().updateTavoloFromServer();
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The endpoint name differs from the method name; the raw body goes to the callback unparsed.
     */
    public static void getOpenTables(int operatorId, StringCallbackInterface callbackInterface) {
        String url = "http://" + Static.Configs.serverIP + ":8081/getOpenTablesGarcon";
        url += "?operatorId=" + operatorId;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        callbackInterface.onStringReturn((String) response.response);
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Unlike transferBills, this overload sends its ids without any range check.
     */
    public static void transferBill(int contoid, int operator) {
        String url = "http://" + Static.Configs.serverIP + ":8081/transferBill";
        url += "?contoid=" + contoid;
        url += "&operator=" + operator;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        MainClient.getInstance().updateTavoloFromServer();
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Adding clientIndex switches to the transferBillClient endpoint; the parameter order in the
     * URL differs from the signature, which is harmless because parameters are named.
     */
    public static void transferBill(int contoid, int clientIndex, int operator) {
        String url = "http://" + Static.Configs.serverIP + ":8081/transferBillClient";
        url += "?contoid=" + contoid;
        url += "&operator=" + operator;
        url += "&clientIndex=" + clientIndex;
        POSHttpClient client = new POSHttpClient(url);
        client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if(response.code == 200)
                        MainClient.getInstance().updateTavoloFromServer();
                }
            }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Returns -1 when the key was never written, the same sentinel updateOperation treats as no
     * shift, so the stored value can be passed straight to it.
     */
    public static int getChangeShiftId() {
        return PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, "shifts_change_shift_id", -1);
    }

    /**
     * Storing -1 cannot be told apart from never having stored a value, because getChangeShiftId
     * uses -1 as its default.
     */
    public static void setChangeShiftId(int shiftId) {
        PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, "shifts_change_shift_id", shiftId);
    }

}
