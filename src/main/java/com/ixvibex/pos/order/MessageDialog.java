/*
 * Builds a dialog for sending a free-text message about a table, whose name is shown as the
 * header. Text is typed or copied from a spinner filled from the local "message" table. One shared
 * listener serves the print-all button and a generated button for each device in DeviceList(3): it
 * starts a SetMessageTask, and the per-device version also gets the button's id. A separate button
 * sends the text to the server through POSMsg. Every send path ignores empty text, and the Context
 * must be an Activity because SetMessageTask receives it cast to Activity.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.pos.utils.log.Msg;
import com.ixvibex.pos.utils.log.POSMsg;
import com.ixvibex.sync.OperatorList;

import java.util.ArrayList;

public class MessageDialog extends Dialog {

    OperatorList.Operator operator;
    String tavolo;
    /**
     * Used for strings and resources, and cast to Activity when a SetMessageTask is started.
     */
    Context context;

	public MessageDialog(Context ctx, String table, OperatorList.Operator op) {
		super(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		context = ctx;
		tavolo = table;
        operator = op;
        setContentView(R.layout.messages);		
        setCancelable(true);
        final EditText editText = (EditText) findViewById(R.id.message_edit);
        
        ((TextView)findViewById(R.id.message_header)).setText(tavolo);
        
        // Chooses the action by view id: empty text does nothing, msg_print_all starts the task
        // without a device, and any other id is passed on as the device index that the generated
        // buttons carry as their id.
        View.OnClickListener buttList = new View.OnClickListener() {
			public void onClick(View v) {
                if( editText.getText().toString() == null || editText.getText().toString().length() == 0 ) {              		
                }
                else if (v.getId()==R.id.msg_print_all)
            		new SetMessageTask(context.getString(R.string.wait), context.getString(R.string.sending_message), tavolo, (Activity)context, editText.getText().toString(), operator).execute();
              		else     				
                		new SetMessageTask(context.getString(R.string.wait), context.getString(R.string.sending_message), tavolo, (Activity)context, editText.getText().toString(), v.getId(), operator).execute();            		
			}
		};
        ViewGroup vl = (ViewGroup) findViewById(R.id.msg_printer_list);
        // Each device becomes a button with equal layout weight in msg_printer_list, labelled with
        // its name.
        DeviceList dl = new DeviceList(3);
        Button b;
        for(int i=0;i<dl.size(); i++) {
        	b = new Button(ctx);
        	b.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.circle_printer_coral, 0, 0);
        	b.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT, 1));
    		b.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.simple_bar_button_selector_clear));
            b.setText(dl.getName(i));
            // The device index doubles as the view id so the shared listener can read it back; an
            // index equal to R.id.msg_print_all would be treated as the print-all button.
            b.setId(dl.getIndex(i));
            b.setOnClickListener(buttList);
            b.setTypeface(FontUtils.light);
            // getDimensionPixelSize already returns pixels, so the size is applied as
            // COMPLEX_UNIT_PX so that it is not scaled a second time.
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.small_text));
            vl.addView(b);
        }
        
        findViewById(R.id.msg_print_all).setOnClickListener(buttList);
     
        findViewById(R.id.msg_send_server).setOnClickListener(
        		new View.OnClickListener() {
    				public void onClick(View v) {
    					// Like the print buttons, the server button does nothing when the text is
    					// empty.
    					if( editText.getText().toString() != null && editText.getText().toString().length() != 0 )
    						SendMsgToServer(editText.getText().toString(), tavolo);
    				}
    			}
         );
        
        ArrayList<Integer> idList = new ArrayList<Integer>();
        
        Cursor mCursor = Static.dataBase.query("message", new String[] { "_id", "message_text" }, null, null, null, null, null);
        int itemCount = 0;
        // The array is one longer than the row count: slot 0 holds the "select" prompt and the
        // pre-increment puts rows at 1..n, so with 4 stored messages the array has 5 entries and
        // the last one lands at index 4.
        final String[] messages = new String[mCursor.getCount() + 1];
        messages[itemCount] = context.getString(R.string.select);
        while (mCursor.moveToNext()) {
        	messages[++itemCount] = mCursor.getString(mCursor.getColumnIndex("message_text"));   
        	idList.add(mCursor.getInt(mCursor.getColumnIndex("_id")));
        }
        // The cursor is closed once all texts are copied into the array, which is final so the
        // spinner listener can read it.
        mCursor.close();
        
        Spinner spMsg = (Spinner)findViewById(R.id.message_spinner);
        MessageSpinAdapter adapter = new MessageSpinAdapter(ctx, android.R.layout.simple_spinner_item, messages);
        spMsg.setAdapter(adapter);
        spMsg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// Position 0 is the prompt and clears the text; any other position copies that stored
        	// message into the field, where it can still be edited before sending.
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		if(pos == 0)
        			editText.setText("");
        		else
        			editText.setText(messages[pos]);
        	}
        	public void onNothingSelected(AdapterView arg0) {
        	}
        });
        
        FontUtils.setCustomFont(findViewById(R.id.msg_dialog));
	}

    /**
     * Serves the message texts by position; getView and getDropDownView each build a new TextView
     * and ignore convertView, using a smaller light font for the closed spinner and a larger
     * regular font with padding for the list.
     */
    public class MessageSpinAdapter extends ArrayAdapter<String> {

        private Context context;
        private String[] devices;

        public MessageSpinAdapter(Context context, int textViewResourceId, String[] devices) {
            super(context, textViewResourceId, devices);
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.length;
        }

        @Override
        public String getItem(int position) {
            return devices[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; ids read from the database are not used for this.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(devices[position]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.medium_text));
            label.setTypeface(FontUtils.light);
            return label;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setText(devices[position]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.title_text));
            label.setTypeface(FontUtils.regular);
            label.setPadding(5, 5, 5, 5);
            return label;
        }
    }

	/**
	 * Fills a Msg with the operator's name, the table and a copy of the text, and hands it over
	 * only by constructing a POSMsg; no result is checked here.
	 */
	private void SendMsgToServer(String msg, String table) {
        Msg pmsg = new Msg();
        pmsg.operatore = operator.name;
        pmsg.tavolo = table;
        pmsg.messaggio = new String(msg);
        new POSMsg(pmsg);
    }
	
}
