/*
 * Entry activity that sets up shared app state and lets an operator log in with a PIN. onCreate
 * goes to initNormal when a network is available; otherwise it shows a warning screen whose only
 * button closes the activity. initNormal creates the shared database once, loads configs and
 * fonts, shows the login layout and connects a printer. Keypad presses build the PIN. A PIN that
 * matches an operator starts MainClient for a result, and when it returns the session is cleared
 * for the next login.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.happy_hour.HappyHours;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.print.AidlUtil;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.InstallApp;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.db.DBData;
import com.ixvibex.pos.utils.log.LogToFile;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

import java.io.File;

import print.Print;

public class Login extends Activity {

	/**
	 * File name inside the app's files directory; AddLicenseTask deletes that file after a
	 * successful license transfer.
	 */
	public static String RCH_INI = "rch.ini";
	
	private OperatorList.Operator utente;
	TextView pin_input;

	DBData db =null;
	/**
	 * Set to MODE_INSTALL by the warning and install screens, which stops onSaveInstanceState from
	 * saving the operator.
	 */
	int working_mode = 0;
	final static int MODE_NORMAL = 0;
	final static int MODE_INSTALL = 1;
	final static int LOGIN_CODE = 0;
    Context ctx ;
    /**
     * Digits typed so far; cleared by a failed check or by the return from MainClient.
     */
    String pin="";
    boolean admin=false;
    String passwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilds the operator from the id saved under "userId", so a recreated activity keeps
		// its operator; authenticated repeats the same restore.
		if(savedInstanceState != null)
		{ 		int uid = savedInstanceState.getInt("userId");
				utente = new OperatorList.Operator(uid);
		}
		ctx=this;
			// Without a network the app never reaches initNormal and only the warning screen is
			// shown.
			if (Utils.isNetworkAvailable(this)==true)
				authenticated(savedInstanceState);
			else
				showWiFiWarning();
	}
	
	private void authenticated(Bundle savedInstanceState) {
		if(savedInstanceState != null)
		{
			int uid = savedInstanceState.getInt("userId");
			utente = new OperatorList.Operator(uid);
		}
		
		initNormal(ctx);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
    	// The id is saved only in normal mode with an operator set, under the same "userId" key
    	// onCreate reads back.
    	if(working_mode == MODE_NORMAL)
    	{
    		if(utente != null)
    		outState.putInt("userId", utente.id);
    	}
    	super.onSaveInstanceState(outState);
    }
    
	boolean checkInstallation(InstallApp ia)
	{
		// A failed code check falls back to Android ID authorization; a passing code returns true
		// without it.
		if(!ia.verifyCode())
			return(ia.authByAndroidID());
		return true;
	}
	
	public boolean isAdmin(){
		return admin;
	}
	
	private void initNormal(final Context ctx){
		File f = new File(Utils.getSDPath());
		// If the directory from Utils.getSDPath() is missing and can't be created, the method
		// returns before any layout is set.
		if(!f.exists())
			if(!f.mkdirs())
				return ;
		// The database is opened only while Static.dataBase is null and is then shared through it,
		// so a later Login reuses the same handle.
		if(Static.dataBase==null) {
			db = new DBData(this);
			Static.dataBase = db.getWritableDatabase();
		}

		new HappyHours();

        Static.loadConfigs(this);
		FontUtils.loadFonts(this);
		setContentView(R.layout.login);
		FontUtils.setCustomFont(findViewById(R.id.login_root));

		PackageInfo pi = null;
		
		ImageView iv = (ImageView)findViewById(R.id.logo);
		 
		final TextView version = (TextView)findViewById(R.id.versione);
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Long-pressing the version label writes a log file and, when that completes, shows its
		// path in a dialog; returning false leaves the event unconsumed.
		version.setOnLongClickListener(new View.OnLongClickListener() 
		{   @Override public boolean onLongClick(View view) 
			{
				final LogToFile logfile = new LogToFile(ctx);
				logfile.setOnCompleteListener(new LogToFile.OnCompleteListener() {
					public void onComplete() {handleLog(logfile.getFile());
					}
			    	});
				
				logfile.doLog();
				return false;
			}
			});
		version.setText(ctx.getString(R.string.version)+" "+pi.versionName);
					
		pin_input = (TextView)findViewById(R.id.password_input);
		pin_input.setText("");
		
        // On the two device types matched here, printing goes through the AIDL printer service,
        // which is connected only if not already connected; other devices open a stored Bluetooth
        // printer instead.
        if(Platform.isSunmiV1() || Platform.isSunmiV1s()) {
            AidlUtil aidl = AidlUtil.getInstance();
            if (!aidl.isConnect())
                aidl.connectPrinterService(this);
        } else {
            connectBluetoothPrinter();
        }
	}
	
	private void handleLog(final File logfile) {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle("LOG").setMessage("LOG saved in "+logfile.getAbsolutePath())
		.setIcon(R.drawable.warning_black)
		.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});
		AlertDialog alert2 = builder2.create();
		alert2.show();
	}

	void showWiFiWarning()
	{   working_mode = MODE_INSTALL;
		setContentView(R.layout.input_code);
		ImageView iv = (ImageView)findViewById(R.id.install_logo);
		if(Customization.isIxvibex())
			iv.setVisibility(View.GONE);

		LinearLayout ip = (LinearLayout)findViewById(R.id.install_section);
		ip.setVisibility(View.GONE);
		
		ip = (LinearLayout)findViewById(R.id.install_wifi_warning_section);
		ip.setVisibility(View.VISIBLE);
		
		Button ok = (Button)findViewById(R.id.install_exit);
		ok.setOnClickListener(new View.OnClickListener() 
		{
		  @Override
		  public void onClick(View view) {
			finish();
		  }
		});	
	}
	/**
	 * Shows the install-code form with the device MAC address and hides the network warning.
	 */
	void initInstallation(final InstallApp instApp)
	{   working_mode=MODE_INSTALL;
		setContentView(R.layout.input_code);

		ImageView iv = (ImageView) findViewById(R.id.install_logo);
		if (Static.applLayout == 1)
			iv.setVisibility(View.GONE);

		LinearLayout ip = (LinearLayout) findViewById(R.id.install_section);
		ip.setVisibility(View.VISIBLE);
	
		ip = (LinearLayout) findViewById(R.id.install_wifi_warning_section);
		ip.setVisibility(View.GONE);


		TextView mi = (TextView) findViewById(R.id.input_code_macaddress);
		mi.setText(instApp.getMac());

		final EditText edittext = (EditText) findViewById(R.id.input_code_passwd);

		final TextView progress = (TextView) findViewById(R.id.install_progress);

		Button ok = (Button) findViewById(R.id.input_code_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String password = edittext.getEditableText().toString();
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				// An empty code is ignored with no message. A rejected code shows an error and
				// clears the field, while an accepted one moves on to initNormal.
				if (password == null || password.length() == 0)
					return;
				progress.setVisibility(View.VISIBLE);
				progress.setText("Attendere...");
				if (instApp.authenticate(password)) {
					initNormal(ctx);
				} else {
					progress.setVisibility(View.VISIBLE);
					progress.setText("Codice non valido");
					edittext.setText("");
				}
			}
		});
	}

    public void pinKeyPressed(int v)
    {
        switch (v)
        {
            // Each digit key appends its digit. keyCanc removes the last digit and does nothing
            // when the PIN is empty.
            case R.id.key1: pin+="1"; break;
            case R.id.key2: pin+="2"; break;
            case R.id.key3: pin+="3"; break;
            case R.id.key4: pin+="4"; break;
            case R.id.key5: pin+="5"; break;
            case R.id.key6: pin+="6"; break;
            case R.id.key7: pin+="7"; break;
            case R.id.key8: pin+="8"; break;
            case R.id.key9: pin+="9"; break;
            case R.id.key0: pin+="0"; break;
            case R.id.keyOk: userAuth(); break;
            case R.id.keyCanc: if(pin.length()>0) pin=pin.substring(0, pin.length()-1); break;
        }
        // Runs after every key, including keyOk, so a failed login shows an empty field at once.
        updatePin();
    }
    
    void updatePin(){
       	String passStars="";
       	// One bullet per digit, so the PIN "1234" is shown as four bullets.
       	for(int i=0;i<pin.length();i++){
       		passStars+="\u2022";
       	}
       	pin_input.setText(passStars);
    }
    
	private void confirmAuthentication(OperatorList.Operator u) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.operator_auth, (ViewGroup) findViewById(R.id.operator_auth_root));

		TextView text = (TextView) layout.findViewById(R.id.auth_text);
		text.setText("Welcome " + u.name);
		// A custom toast built from the inflated operator_auth layout, with the app font applied
		// to its root before it is shown.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		FontUtils.setCustomFont(layout.getRootView());
		toast.show();
	}

    void userAuth()
    {
    	// On success the welcome toast shows and MainClient starts. On failure the PIN is cleared,
    	// and pinKeyPressed then redraws the field.
    	if(authenticatePin())
    	{ 
    	  confirmAuthentication(utente);
          enterMain();
    	}
        else
        {
        	Toast.makeText(this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
        	pin="";
        }
    }
    
    Boolean authenticatePin()
    { Boolean result = false;
      // An empty PIN fails without a lookup. Otherwise the operator is built from the PIN, and
      // ID_NOUSER means no operator matched.
      if(pin.length()!=0)
      { 
    	  utente = new OperatorList.Operator(pin);
    	  if(utente.id != OperatorList.Operator.ID_NOUSER)
    		  result = true;
      }
      return result;
    }
    
    void logOut()
    {
        utente = null;
        pin="";
        pin_input.setText("");
    }
    
    private boolean enterMain()
    {
        Intent i = new Intent(ctx, MainClient.class);
        // The operator id travels to MainClient in the "operatore" extra; LOGIN_CODE lets
        // onActivityResult recognise the return.
        i.putExtra("operatore", utente.id);
        startActivityForResult(i, LOGIN_CODE);
        return true;
    }
    
    public void keyboardClick(View view)
    {
    	pinKeyPressed(view.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    	   { super.onActivityResult(requestCode, resultCode, data);
    	     switch(requestCode) 
    	     { case LOGIN_CODE: 
    	    	 logOut();
    	       break;   	     
    	     }
    	   }

	private void connectBluetoothPrinter() {
		final String btPrinterAddress = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS);
		// With no stored address, null or empty, no Bluetooth connection is attempted.
		if (btPrinterAddress != null && !btPrinterAddress.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The port is opened off the UI thread and only when it isn't already
						// open. A result of 0 is treated as connected, and either outcome is
						// reported with a toast through runOnUiThread.
						if (!Print.IsOpened()) {
							int result = Print.PortOpen(ctx, "Bluetooth" + "," + btPrinterAddress);
							if (result == 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ctx, R.string.bt_printer_connected, Toast.LENGTH_LONG).show();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ctx, R.string.bt_printer_not_found, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// After an exception the port is closed; errors from closing are only
						// printed.
						try {
							Print.PortClose();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

}
