/*
 * Background task that asks the server to move a license to this device and shows the outcome.
 * doInBackground opens a socket to the configured server on port 8098, sends "GU?" followed by the
 * device's Android ID, and keeps the reply line minus its first six characters in s. onPostExecute
 * then runs on the UI thread and reads s. A reply of "true" shows a success toast, deletes the
 * local ini file, clears the transferable-license flag in MainClient and hides the given view. Any
 * other reply, or no reply, shows a dialog whose retry button starts a fresh task with the same
 * context and view.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class AddLicenseTask extends DialogAsynkTask {
    /**
     * Server reply after its six-character prefix; it stays null when any step of the exchange
     * throws, and onPostExecute reads null as an I/O failure.
     */
    private String s;
    private final String iniFile;
    private Context ctx;
    private View v;

    public AddLicenseTask(Context ctx, View v) {
        super();
        iniFile = ctx.getFilesDir() + "/" + Login.RCH_INI;
        this.ctx = ctx;
        // ctx is cast to Activity here and again in onPostExecute, so the task must be built with
        // an Activity context.
        super.init((Activity) ctx, ctx.getString(R.string.license_transfer_title), ctx.getString(R.string.license_transfer_progress));

        this.v = v;
    }

    @Override
    protected Void doInBackground(Void... params) {

        byte[] lic = new byte[8];
        try {
            FileInputStream fis = ctx.openFileInput(Login.RCH_INI);
            fis.read(lic);
            fis.close();

            // Same fixed port 8098 that LicenseTask uses for its license query.
            Socket cs = PosSocket.build(Static.Configs.serverIP, 8098);
            BufferedReader in = new BufferedReader(new InputStreamReader(cs.getInputStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(cs.getOutputStream())), true);

            String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            out.println("GU?" + aid);

            String response = in.readLine();
            // Drops a fixed six-character prefix, so a ten-character reply ending in "true" leaves
            // "true". A shorter line, or a null one at end of stream, throws here; the catch below
            // leaves s null.
            response = response.substring(6);

            s = response;
            in.close();
            out.close();

            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (s != null) {

            // Only the exact string "true" counts as success; case and surrounding whitespace
            // matter.
            if (s.equals("true")) {

                // The toast is skipped when the activity is already finishing.
                if (!((Activity) ctx).isFinishing())
                    Toast.makeText(ctx, R.string.license_transfer_ok, Toast.LENGTH_SHORT).show();


                File file = new File(iniFile);
                Log.d("debug licenze garcon", "file " + file.exists());
                // Removing the ini file and clearing the MainClient flag mark the license as no
                // longer held here; the view is then hidden so the transfer can't be started again
                // from it.
                file.delete();
                MainClient.setHasTransferableLicense(false);

                v.setVisibility(View.GONE);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(R.string.license_check_ko)
                        .setTitle(ctx.getString(R.string.error))
                        .setCancelable(false)
                        .setPositiveButton(ctx.getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Retry builds a new task because an AsyncTask instance can be
                                // executed only once.
                                AddLicenseTask task = new AddLicenseTask(ctx, v);
                                task.execute();
                            }
                        })
                        .setNegativeButton(ctx.getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                terminate();

            }
        } else {
            // Unlike the rejection dialog above, this I/O error dialog is shown only while the
            // activity is not finishing.
            if (!((Activity) ctx).isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(ctx.getString(R.string.io_error) + "\n" + ctx.getString(R.string.dont_leave_app))
                        .setTitle(ctx.getString(R.string.error))
                        .setCancelable(false)
                        .setPositiveButton(ctx.getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AddLicenseTask task = new AddLicenseTask(ctx, v);
                                task.execute();
                            }
                        })
                        .setNegativeButton(ctx.getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        terminate();
    }

}
