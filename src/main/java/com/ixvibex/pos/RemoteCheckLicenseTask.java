/*
 * Checks with a remote HTTPS service whether the device's stored license code can be transferred,
 * and shows the outcome in a dialog. The background step reads the code from a local file, probes
 * a TCP endpoint to detect connectivity, then posts the code as a JSON:API body over TLS that
 * trusts only one bundled certificate. It leaves its result in two fields, the connectivity flag
 * and the reply string. onPostExecute reads them on the UI thread to choose between a no-internet,
 * success, server-refusal or I/O-error dialog. Every dialog is non-cancelable, and each retry
 * button starts a new task with the same context and view.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RemoteCheckLicenseTask extends DialogAsynkTask {

    /**
     * Must be an Activity, since the constructor casts it for init.
     */
    private final Context ctx;
    /**
     * Written in doInBackground and read in onPostExecute; false makes the whole HTTPS step be
     * skipped.
     */
    private boolean internetConnection = false;
    /**
     * Kept only so that retries and the follow-up AddLicenseTask receive the same view.
     */
    private View v;
    /**
     * Outcome of the request: null after an I/O failure, "ok" for any status below 400, otherwise
     * the first line of the server's error body.
     */
    private String s;

    public RemoteCheckLicenseTask(Context ctx, View v) {
        this.ctx = ctx;
        this.v = v;
        init((Activity) ctx, ctx.getString(R.string.license_transfer_title), ctx.getString(R.string.license_check_progress));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Holds at most 8 bytes of the stored code; if the file is missing or unreadable, the
        // exception is only printed and the task carries on.
        byte[] rch = new byte[8];
        try {
            FileInputStream fis = ctx.openFileInput(Login.RCH_INI);
            fis.read(rch);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A plain TCP connect with a 1500 ms timeout serves as the connectivity test; any
        // IOException counts as offline.
        try {
            Socket sock = new Socket();
            // The preference holds "host:port", which is split on the colon; index 0 is the host
            // and index 1 is parsed as the port.
            String[] probe = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INTERNET_CHECK_ADDRESS, "8.8.8.8:53").split(":");
            sock.connect(new InetSocketAddress(probe[0], Integer.parseInt(probe[1])), 1500);
            sock.close();
            internetConnection = true;
        } catch(IOException e) {
            internetConnection = false;
        }

        // Returning here leaves s null, but onPostExecute checks internetConnection first, so the
        // no-internet dialog is shown instead of the I/O-error one.
        if(!internetConnection) return null;

        Certificate ca = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The asset file name comes from a local preference, so the pinned certificate can be
            // swapped without changing code.
            InputStream caInput = ctx.getAssets().open(PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_LICENSE_CHECK_CERT));
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory store, so the single "ca" entry is the
            // only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        // Create an SSLContext that uses our TrustManager
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is presented; server chains are
            // accepted only if they lead to the certificate loaded above.
            context.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException|KeyManagementException e) {
            e.printStackTrace();
        }

        try {
            URL url = new URL(PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_LICENSE_CHECK_URL));
            Log.d("DEBUG", "status " + url);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Replaces the platform socket factory for this connection only, which applies the
            // pinned trust to just this request.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/vnd.api+json");
            urlConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
            urlConnection.setRequestProperty("X-Requested-With","XMLHttpRequest");
            urlConnection.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            // JSON:API body whose only attribute is the code read from the file, decoded with the
            // platform default charset.
            String data_string = "{\"data\": {" +
                    "\"type\": \"garcon-licenses\"," +
                    "\"attributes\": {" +
                    "\"code\": \"" + new String(rch) + "\"}}}";
            Log.d("DEBUG", "body " + data_string);
            osw.write(data_string);
            osw.flush();
            osw.close();
            // Reading the status sends the request; for example, 200 or 302 yields "ok", while 403
            // leads into the error-body branch.
            int code = urlConnection.getResponseCode();
            if(code < 400)
                s = "ok";
            else {
                Log.d("DEBUG", "status " + code);
                InputStream is = urlConnection.getErrorStream();
                BufferedReader ir = new BufferedReader(new InputStreamReader(is));
                // Only the first line of the error body is kept, and any non-"ok" text takes
                // onPostExecute into the license_check_ko dialog.
                s = ir.readLine();
                ir.close();
                Log.d("DEBUG", "s " + s);
            }
            urlConnection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Checked before s, because s is also null whenever the probe failed.
        if(!internetConnection) {
            AlertDialog.Builder noInternet = new AlertDialog.Builder(ctx);
            noInternet.setMessage(R.string.device_no_internet)
                    .setTitle(ctx.getString(R.string.error))
                    .setCancelable(false)
                    .setPositiveButton(ctx.getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A finished AsyncTask cannot be executed again, so a retry
                                    // builds a fresh instance.
                                    new RemoteCheckLicenseTask(ctx, v).execute();
                                }
                            })
                    .setNegativeButton(ctx.getString(R.string.exit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                            });
            noInternet.create().show();
            terminate();
        } else {
            if (s != null) {
                if (s.equals("ok")) {
                    // The transferable flag is set before the dialog is shown, so it already holds
                    // when the user taps OK.
                    MainClient.setHasTransferableLicense(true);
                    AlertDialog.Builder transferAlert = new AlertDialog.Builder(ctx);
                    transferAlert.setMessage(R.string.license_check_ok)
                            .setTitle(ctx.getString(R.string.license_transfer_title))
                            .setCancelable(false)
                            .setPositiveButton(ctx.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming success moves on to adding the license,
                                            // chaining the two tasks.
                                            new AddLicenseTask(ctx, v).execute();
                                        }
                                    });
                    transferAlert.create().show();
                    terminate();
                } else {
                    AlertDialog.Builder transferALert = new AlertDialog.Builder(ctx);
                    transferALert.setMessage(R.string.license_check_ko)
                            .setTitle(ctx.getString(R.string.error))
                            .setCancelable(false)
                            .setPositiveButton(ctx.getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new RemoteCheckLicenseTask(ctx, v).execute();
                                        }
                                    })
                            .setNegativeButton(ctx.getString(R.string.exit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                                    });
                    transferALert.create().show();
                    terminate();
                }
            } else {
                // s is null here because the connection, write or read threw an IOException after
                // connectivity was confirmed.
                AlertDialog.Builder transferALert = new AlertDialog.Builder(ctx);
                transferALert.setMessage(R.string.io_error)
                        .setTitle(ctx.getString(R.string.error))
                        .setCancelable(false)
                        .setPositiveButton(ctx.getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new RemoteCheckLicenseTask(ctx, v).execute();
                                    }
                                })
                        .setNegativeButton(ctx.getString(R.string.exit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
                                });
                transferALert.create().show();
                terminate();
            }
        }
    }
}
