/*
 * Shows a shift-management dialog for a point-of-sale operator. From it, sub-dialogs open and
 * close shifts, deposit, withdraw or transfer wallet money, and move open bills between operators.
 * Every action runs through asynchronous Shifts callbacks, so the shared fields (shiftOperator,
 * currentShift, the totale* amounts and their views, operationsToUpdate) end up holding whatever
 * the last callback wrote. The acting operator's permission flags decide two things: which buttons
 * are visible, and whether a sub-dialog offers a spinner of eligible operators or fixes the choice
 * to the acting operator. Wallet operations recorded before the target shift exists are queued in
 * operationsToUpdate and bound to the new shift id once openShift answers; each completed action
 * writes a POSLog entry and refreshes the buttons through updateButtons.
 */
package com.ixvibex.pos.shifts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.ui.components.NumericInputDialog;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TurniDlg extends Dialog {

	/**
	 * The logged-in operator. Its permission flags gate every action, and its id is recorded as
	 * the author of wallet operations, shift openings and closings, and log entries.
	 */
	private final OperatorList.Operator operator;
	private final Context ctx;
	/**
	 * Reference to this dialog. Inner callbacks use it to dismiss the main dialog after a shift is
	 * opened or closed.
	 */
	private Dialog instance;
	/**
	 * Spinner backing list shared by the sub-dialogs. Index 0 is always a null placeholder
	 * matching the "select" label, so spinner positions map one-to-one onto this list and the
	 * parallel name list.
	 */
	private ArrayList<OperatorList.Operator> opList;
	/**
	 * Read once in the constructor from the wallet preference, where only the value 1 enables it.
	 * When false, the money buttons get no listeners and updateButtons keeps them hidden.
	 */
	private boolean gestioneBorsellino = false;
	/**
	 * Operator the open sub-dialog acts on: either the spinner choice or the acting operator when
	 * only own actions are allowed. Null means the placeholder is selected, and the confirm
	 * buttons then do nothing.
	 */
	private OperatorList.Operator shiftOperator;
	/**
	 * Estimated cash. When opening, it is withdrawn plus transferred; when closing, it is
	 * withdrawn minus deposited plus takings plus transferred.
	 */
	private double totaleStimato = 0;
	private double totalePrelevato = 0;
	private double totaleTrasferito = 0;
	/**
	 * Amount passed to openShift and closeShift. Every recomputation of the estimate resets it to
	 * the estimate; only a positive entry from a "modifica" keypad overrides it.
	 */
	private double totaleEffettivo = 0;
	private TextView totalePrelevatoView;
	private TextView totaleTrasferitoView;
	private TextView totaleStimatoView;
	private TextView totaleEffettivoView;
	private double totaleVersato = 0;
	private double totaleIncassato = 0;
	/**
	 * Last shift returned by getCurrentShift for whichever operator was queried most recently;
	 * null when that operator has no open shift.
	 */
	private Shifts.Shift currentShift = null;
	/**
	 * Ids of wallet operations created before the target shift existed. apriTurno rebinds each one
	 * to the new shift id and then sets the list to null.
	 */
	private ArrayList<Integer> operationsToUpdate;
	/**
	 * Ids of origin-side transfer operations created from the open-shift dialog; they are deleted
	 * together with the queued operations when that dialog is closed.
	 */
	private ArrayList<Integer> originOperationsToDelete;
	/**
	 * Wallet balance read with getLastWallet for the origin operator. A transfer always moves this
	 * whole amount; no partial amount can be entered.
	 */
	private double valoreBorsellino = 0;
	private double totaleDepositato = 0;
	/**
	 * Destination operator of a wallet transfer. Keeping it apart from shiftOperator means a
	 * transfer started from the open-shift dialog leaves untouched the operator whose shift is
	 * about to open.
	 */
	OperatorList.Operator shiftOperatorTransfer = null;

	public TurniDlg(Context context, OperatorList.Operator operator) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.operator = operator;
		ctx = context;
		instance = this;

		// The layout and the preference must be ready before updateButtons, because its callback
		// looks up the buttons by id.
		setContentView(R.layout.turni_dlg);
		FontUtils.setCustomFont(findViewById(R.id.turni_dlg));
		// Missing preference defaults to 0, so wallet management stays off.
		gestioneBorsellino = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SHIFTS_WALLET, 0) == 1;

		// Button visibility is corrected only when the acting operator's shift arrives; until then
		// the layout's default visibility applies.
		updateButtons();
		
		findViewById(R.id.turni_dlg_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		findViewById(R.id.turni_apri_turno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apriTurnoDialog();
			}
		});
		
		findViewById(R.id.turni_chiudi_turno).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chiudiTurnoDialog();
			}
		});
		
		// The money buttons get listeners only when wallet management is on; otherwise they stay
		// hidden and inert.
		if(gestioneBorsellino){
			findViewById(R.id.turni_deposita_denaro).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					apriDeposita();
				}
			});
			findViewById(R.id.turni_preleva_denaro).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					apriPreleva();
				}
			});
			findViewById(R.id.turni_trasferisci_denaro).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					apriTrasferisci(false);
				}
			});
		}
		findViewById(R.id.turni_trasferisci_conti).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				apriTrasferisciConti();
			}
		});
	}

	/**
	 * Queries the acting operator's current shift and sets each button from a pair of flags. An
	 * *_everyone flag of 1 always shows the button. With it at 0, an *_operator flag of 1 shows it
	 * only when the shift state fits, and both flags at 0 hide it. This runs again after every
	 * completed action, so the buttons follow the new shift state.
	 */
	private void updateButtons() {
		Shifts.getCurrentShift(operator.id, new Shifts.ShiftCallbackInterface() {
			@Override
			public void onShiftReturn(Shifts.Shift shift) {
				// Stored so later actions see the acting operator's shift; sub-dialogs overwrite
				// it with the shift of the operator they select.
				currentShift = shift;

				/*****   Bottone "Apri turno" *****/
				if((operator.open_turn_everyone == 0 && operator.open_turn_operator == 0) ||
						(operator.open_turn_everyone == 0 && operator.open_turn_operator == 1 && currentShift != null)){
					findViewById(R.id.turni_apri_turno).setVisibility(View.GONE);
				}else {
					findViewById(R.id.turni_apri_turno).setVisibility(View.VISIBLE);
				}

				/*****   Bottone "Chiudi turno" *****/
				if((operator.close_turn_everyone == 0 && operator.close_turn_operator == 0) ||
						(operator.close_turn_everyone == 0 && operator.close_turn_operator == 1 && currentShift == null)){
					findViewById(R.id.turni_chiudi_turno).setVisibility(View.GONE);
				}else {
					findViewById(R.id.turni_chiudi_turno).setVisibility(View.VISIBLE);
				}

				// The three money buttons follow their own flag pairs only under wallet
				// management; without it they are all hidden.
				if (gestioneBorsellino){

					/*****   Bottone "Deposita Denaro" *****/
					if((operator.deposit_in_pos_everyone == 0 && operator.deposit_in_pos_operator == 0) ||
							(operator.deposit_in_pos_everyone == 0 && operator.deposit_in_pos_operator == 1 && currentShift == null)){
						findViewById(R.id.turni_deposita_denaro).setVisibility(View.GONE);
					}else{
						findViewById(R.id.turni_deposita_denaro).setVisibility(View.VISIBLE);
					}

					/*****   Bottone "Preleva Denaro" *****/
					if((operator.withdraw_from_pos_everyone == 0 && operator.withdraw_from_pos_operator == 0) ||
							(operator.withdraw_from_pos_everyone == 0 && operator.withdraw_from_pos_operator == 1 && currentShift == null)){
						findViewById(R.id.turni_preleva_denaro).setVisibility(View.GONE);
					}else {
						findViewById(R.id.turni_preleva_denaro).setVisibility(View.VISIBLE);
					}

					/*****   Bottone "Trasferisci Denaro" *****/
					if((operator.transfer_wallet_everyone == 0 && operator.transfer_wallet_operator == 0) ||
							(operator.transfer_wallet_everyone == 0 && operator.transfer_wallet_operator == 1 && currentShift == null)){
						findViewById(R.id.turni_trasferisci_denaro).setVisibility(View.GONE);
					}else {
						findViewById(R.id.turni_trasferisci_denaro).setVisibility(View.VISIBLE);
					}
				} else {
					findViewById(R.id.turni_deposita_denaro).setVisibility(View.GONE);
					findViewById(R.id.turni_preleva_denaro).setVisibility(View.GONE);
					findViewById(R.id.turni_trasferisci_denaro).setVisibility(View.GONE);
				}

				/*****   Bottone "Trasferisci Conti" *****/
				if((operator.transfer_bills_everyone == 0 && operator.transfer_bills_operator == 0) ||
						(operator.transfer_bills_everyone == 0 && operator.transfer_bills_operator == 1 && currentShift == null)){
					findViewById(R.id.turni_trasferisci_conti).setVisibility(View.GONE);
				}else {
					findViewById(R.id.turni_trasferisci_conti).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds the deposit dialog. With deposit_in_pos_everyone, the target is picked from operators
	 * with an open shift; that list is fetched asynchronously, and the dialog is shown only when
	 * it arrives. With just the own flag, the acting operator is fixed. With neither flag, the
	 * dialog is built but never shown.
	 */
	private void apriDeposita(){
		// Each deposit starts at zero, and confirm sends this value until the keypad stores a
		// positive amount.
		totaleDepositato = 0;

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		dialog.setContentView(R.layout.turni_dlg_deposita);
		FontUtils.setCustomFont(dialog.getWindow().getDecorView().getRootView());

		// operatore singolo oppure operatore specifico
		if(operator.deposit_in_pos_everyone == 1){
			dialog.findViewById(R.id.turni_dlg_deposita_operatore_singolo).setVisibility(View.GONE);

			// Null at index 0 stands for "select"; confirm ignores it until a real operator is
			// picked.
			opList = new ArrayList<>();
			final ArrayList<String> opNameList = new ArrayList<>();
			opList.add(null);
			opNameList.add(ctx.getString(R.string.select));

			new OperatorList().populate();

			Shifts.getShiftOperatorList(new Shifts.StringCallbackInterface() {
				@Override
				public void onStringReturn(String body) {
					//preparazione spinner operatori
					Gson gson = new Gson();
					// The body is a JSON array of operator ids as strings, for example ["3","7"].
					// Each is parsed with Integer.parseInt, so a non-numeric entry throws inside
					// the callback.
					String[] sol = gson.fromJson(body, String[].class);
					for (String s : sol) {
						OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
						// Operators whose name is null are skipped and never reach the spinner.
						if(op.name != null){
							opList.add(op);
							opNameList.add(op.name);
						}
					}
					// Only the placeholder left means no operator has an open shift, so the dialog
					// is dropped without being shown.
					if (opList.size() == 1) { //non c'era nessun altro operatore già con turno aperto
						dialog.dismiss();
						return;
					}

					Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_deposita_operatore);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
							android.R.layout.simple_spinner_item, opNameList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					elencoOperatori.setAdapter(adapter);
					elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Position indexes opList directly because both lists were filled in
							// step; the placeholder yields null.
							shiftOperator = opList.get(position);
							if (shiftOperator != null) {
								// The lookup refreshes only currentShift; the deposit itself is
								// keyed by operator id.
								Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
									@Override
									public void onShiftReturn(Shifts.Shift shift) {
										currentShift = shift;
									}
								});
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// Starts on the placeholder, and shiftOperator and currentShift are cleared to
					// match it.
					elencoOperatori.setSelection(0);
					shiftOperator = opList.get(0);
					currentShift = null;

					dialog.show();
				}
			});
		} else if(operator.deposit_in_pos_operator == 1) {
			TextView operatore = (TextView) dialog.findViewById(R.id.turni_dlg_deposita_operatore_singolo);
			operatore.setText(operator.name);
			dialog.findViewById(R.id.turni_dlg_deposita_operatore).setVisibility(View.GONE);
			// Own-right path: the acting operator is fixed, the spinner hidden, and the dialog
			// shown while the shift lookup is still running.
			shiftOperator = operator;
			Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
				@Override
				public void onShiftReturn(Shifts.Shift shift) {
					currentShift = shift;
				}
			});
			dialog.show();
		}

		// Listeners are attached after the branch above; in the asynchronous branch this happens
		// before the dialog is shown, as the views already exist in the layout.
		dialog.findViewById(R.id.modifica).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView valoreDepositatoView = (TextView) dialog.findViewById(R.id.valore_depositato);
				final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici, true);
				numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (numericInputDialog.isValid()) {
							float newValue;
							// In keypad mode 1 the value arrives as an integer in minor units and
							// is scaled by 10^numero_decimali; for example, 1250 with 2 decimals
							// becomes 12.50. Other modes return the float directly.
							if (Static.Configs.modo_tastierini_numerici == 1) {//text input
								newValue = (float) (numericInputDialog.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
							} else {//keyboard input
								newValue = numericInputDialog.getFloatValue();
							}
							// Zero or negative entries only raise a toast; the previous amount
							// stays.
							if (newValue <= 0) {
								Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
							} else {
								totaleDepositato = newValue;
								valoreDepositatoView.setText(Utils.formatPrice(newValue));
							}
						}
					}
				});
				numericInputDialog.show();
			}
		});

		dialog.findViewById(R.id.conferma_deposito).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Pressing confirm while the placeholder is selected does nothing.
				if(shiftOperator != null ){

					// Type code 1 is the one this class uses for deposits. The target operator and
					// the acting operator are stored separately, and the log entry is written only
					// after the new operation id comes back.
					Shifts.addWalletOperation(1, totaleDepositato, System.currentTimeMillis(), shiftOperator.id, operator.id, new Shifts.IntegerCallbackInterface() {
						@Override
						public void onIntReturn(int opId) {
							LogEntry log = new LogEntry();
							log.event = LogEntry.LogEvent.EVENT_WALLET;
							log.operatorId = operator.id;
							log.description = ctx.getString(R.string.deposito) + " " + ctx.getString(R.string.operator) + " "
									+ shiftOperator.name + " " + ctx.getString(R.string.value) + " " + Utils.formatPrice(totaleDepositato);
							new POSLog(log, 1);
						}
					});
					// The buttons refresh and the dialog closes at once, without waiting for the
					// operation callback.
					updateButtons();
					dialog.dismiss();
				}
			}
		});

		dialog.findViewById(R.id.turni_dlg_deposita_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Withdrawal counterpart of apriDeposita, using type code 0. With neither withdraw flag, it
	 * returns before any listener is attached.
	 */
	private void apriPreleva(){
		totalePrelevato = 0;

		// One-element array because the anonymous listeners cannot assign a local. Being separate
		// from totalePrelevato, this amount never feeds the opening estimate.
		final double[] valorePrelevato = {0};

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		dialog.setContentView(R.layout.turni_dlg_preleva);
		FontUtils.setCustomFont(dialog.getWindow().getDecorView().getRootView());


		// operatore singolo oppure operatore specifico
		if(operator.withdraw_from_pos_everyone == 1){

			dialog.findViewById(R.id.turni_dlg_preleva_operatore_singolo).setVisibility(View.GONE);

			opList = new ArrayList<>();
			final ArrayList<String> opNameList = new ArrayList<>();
			opList.add(null);
			opNameList.add(ctx.getString(R.string.select));

			Shifts.getShiftOperatorList(new Shifts.StringCallbackInterface() {
				@Override
				public void onStringReturn(String body) {
					//preparazione spinner operatori
					Gson gson = new Gson();
					String[] sol = gson.fromJson(body, String[].class);
					// Unlike the deposit list, operators are added here even when their name is
					// null.
					for (String s : sol) {
						OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
						opList.add(op);
						opNameList.add(op.name);
					}

					Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_preleva_operatore);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
							android.R.layout.simple_spinner_item, opNameList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					elencoOperatori.setAdapter(adapter);
					elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							shiftOperator = opList.get(position);
							if (shiftOperator != null) {
								Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
									@Override
									public void onShiftReturn(Shifts.Shift shift) {
										currentShift = shift;
									}
								});
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// With only the placeholder, the dialog is dismissed before this callback
					// shows it.
					if(opList.size() == 1) { //non c'era nessun altro operatore già con turno aperto
						dialog.dismiss();
						return;
					}
					elencoOperatori.setSelection(0);
					shiftOperator = opList.get(0);
					currentShift = null;

					dialog.show();
				}
			});
		} else if(operator.withdraw_from_pos_operator == 1) {
			// Own-right path: the acting operator is the fixed target.
			shiftOperator = operator;
			TextView operatore = (TextView) dialog.findViewById(R.id.turni_dlg_preleva_operatore_singolo);
			operatore.setText(operator.name);
			dialog.findViewById(R.id.turni_dlg_preleva_operatore).setVisibility(View.GONE);

			Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
				@Override
				public void onShiftReturn(Shifts.Shift shift) {
					currentShift = shift;
				}
			});
			dialog.show();
		}else {
			// non può prelevare
			dialog.dismiss();
			return;
		}

		dialog.findViewById(R.id.modifica).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final TextView valorePrelevatoView = (TextView) dialog.findViewById(R.id.valore_prelevato);
				final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici, true);
				numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (numericInputDialog.isValid()) {
							float newValue;
							if (Static.Configs.modo_tastierini_numerici == 1) {//text input
								newValue = (float) (numericInputDialog.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
							} else {//keyboard input
								newValue = numericInputDialog.getFloatValue();
							}
							if (newValue <= 0) {
								Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
							} else {
								valorePrelevato[0] = newValue;
								valorePrelevatoView.setText(Utils.formatPrice(newValue));
							}
						}
					}
				});
				numericInputDialog.show();
			}
		});

		dialog.findViewById(R.id.conferma_prelievo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if(shiftOperator != null ){

					// Type code 0 marks a withdrawal, the same code apriTurno uses for the initial
					// cash taken at opening.
					Shifts.addWalletOperation(0, valorePrelevato[0], System.currentTimeMillis(), shiftOperator.id, operator.id, new Shifts.IntegerCallbackInterface() {
						@Override
						public void onIntReturn(int opId) {
							LogEntry log = new LogEntry();
							log.event = LogEntry.LogEvent.EVENT_WALLET;
							log.operatorId = operator.id;
							log.description = ctx.getString(R.string.prelievo) + " " + ctx.getString(R.string.operator) + " " +
									shiftOperator.name + " " + ctx.getString(R.string.value) + " " + Utils.formatPrice(valorePrelevato[0]);
							new POSLog(log, 1);
						}
					});
					updateButtons();
					dialog.dismiss();
				}
			}
		});

		dialog.findViewById(R.id.turni_dlg_preleva_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// Runs on the own-right path only; in the everyone path the callback shows or dismisses
		// the dialog once the operator list arrives.
		if (operator.withdraw_from_pos_everyone != 1)
			dialog.show();
	}

	/**
	 * Moves an origin operator's whole wallet balance to a destination operator by recording two
	 * type-2 operations, +balance for the destination and −balance for the origin. It can also
	 * move the origin's open bills. When isInOpenTurn is true (started from the open-shift
	 * dialog), the destination list holds every operator, and the positive operation's id is
	 * queued and added to totaleTrasferito so it joins the shift being opened.
	 */
	private void apriTrasferisci(final boolean isInOpenTurn){
		shiftOperatorTransfer = null;
		// -1 means no origin chosen; confirm requires a real id.
		final int[] originOperator = {-1};

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		dialog.setContentView(R.layout.turni_dlg_trasferisci);
		FontUtils.setCustomFont(dialog.getWindow().getDecorView().getRootView());

		// Names live in one-element arrays so the listeners can update them; confirm compares them
		// to refuse a transfer between equal names.
		final String[] nomeOperatoreOrigine = {""};
		final String[] nomeOperatoreDestinazione = {""};

		// spinner operatore destinazione

		//operatore singolo oppure operatore specifico
		if(operator.transfer_wallet_everyone == 1){

			dialog.findViewById(R.id.turni_dlg_trasferisci_operatore_destinazione_singolo).setVisibility(View.GONE);

			final ArrayList<String> opNameList = new ArrayList<>();
			opList = new ArrayList<>();
			opList.add(null);
			opNameList.add(ctx.getString(R.string.select));

			Shifts.getShiftOperatorList(new Shifts.StringCallbackInterface() {
				@Override
				public void onStringReturn(String body) {
					//preparazione spinner operatori
					if(!isInOpenTurn){
						Gson gson = new Gson();
						String[] sol = gson.fromJson(body, String[].class);
						for (String s : sol) {
							OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
							opList.add(op);
							opNameList.add(op.name);
						}
					}else{
						// se trasferimento in apertura turno la lista contiene tutti gli operatori
						OperatorList oplist = new OperatorList();
						oplist.populate();
						for (OperatorList.Operator op : oplist.oplist) {
							opList.add(op);
							opNameList.add(op.name);
						}
					}

					Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_trasferisci_operatore_destinazione);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
							android.R.layout.simple_spinner_item, opNameList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					elencoOperatori.setAdapter(adapter);
					elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Choosing a destination also overwrites the shared currentShift with
							// that operator's shift.
							shiftOperatorTransfer = opList.get(position);
							if (shiftOperatorTransfer != null) {
								nomeOperatoreDestinazione[0] = shiftOperatorTransfer.name;
								Shifts.getCurrentShift(shiftOperatorTransfer.id, new Shifts.ShiftCallbackInterface() {
									@Override
									public void onShiftReturn(Shifts.Shift shift) {
										currentShift = shift;
									}
								});
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// Only the placeholder means there is no destination to choose.
					if(opList.size() == 1) { //non c'era nessun altro operatore già con turno aperto
						dialog.dismiss();
						return;
					}
					elencoOperatori.setSelection(0);
					shiftOperatorTransfer = opList.get(0);
					nomeOperatoreDestinazione[0] = "";
					currentShift = null;

					dialog.show();
				}
			});
		} else if(operator.transfer_wallet_operator == 1) {
			// Own-right path: the acting operator is the destination, and the spinner is hidden.
			shiftOperatorTransfer = operator;
			nomeOperatoreDestinazione[0] = shiftOperatorTransfer.name;
			dialog.findViewById(R.id.turni_dlg_trasferisci_operatore_destinazione).setVisibility(View.GONE);
			TextView operatore = (TextView) dialog.findViewById(R.id.turni_dlg_trasferisci_operatore_destinazione_singolo);
			operatore.setText(operator.name);

			dialog.show();
		}

		// spinner operatore origine
		final ArrayList<OperatorList.Operator> opList1 = new ArrayList<>();
		final ArrayList<String> opNameList1 = new ArrayList<>();
		opList1.add(null);
		opNameList1.add(ctx.getString(R.string.select));
		final Spinner elencoOperatoriOrigine = (Spinner) dialog.findViewById(R.id.turni_dlg_trasferisci_operatore_origine);

		Shifts.getShiftOperatorList(new Shifts.StringCallbackInterface() {
			@Override
			public void onStringReturn(String body) {
				//preparazione spinner operatori
				Gson gson = new Gson();
				String[] sol = gson.fromJson(body, String[].class);
				for (String s : sol) {
					OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
					opList1.add(op);
					opNameList1.add(op.name);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
						android.R.layout.simple_spinner_item, opNameList1);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				elencoOperatoriOrigine.setAdapter(adapter);
				elencoOperatoriOrigine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(opList1.get(position) != null){
							// Choosing an origin fetches its current wallet balance, which becomes
							// the amount to move. Until it returns, the previous balance stays in
							// valoreBorsellino.
							Shifts.getLastWallet(opList1.get(position).id, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double wallet) {
									valoreBorsellino = wallet;
									TextView borsellinoView = (TextView) dialog.findViewById(R.id.borsellino);
									borsellinoView.setText(Utils.formatPrice(valoreBorsellino));
								}
							});
							nomeOperatoreOrigine[0] = opList1.get(position).name;
							originOperator[0] = opList1.get(position).id;
						} else {
							// The placeholder resets the origin to -1 and the balance to zero.
							originOperator[0] = -1;
							valoreBorsellino = 0;
							TextView borsellinoView = (TextView) dialog.findViewById(R.id.borsellino);
							borsellinoView.setText(Utils.formatPrice(valoreBorsellino));
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// With no operator holding an open shift there is no origin, so the dialog is
				// dismissed even if destinations exist.
				if(opList1.size() == 1) { //non c'era nessun altro operatore già con turno aperto
					dialog.dismiss();
					return;
				}
				elencoOperatoriOrigine.setSelection(0);
				nomeOperatoreOrigine[0] = "";
				originOperator[0] = -1;

				dialog.show();
			}
		});

		dialog.findViewById(R.id.conferma_trasferimento).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// All three conditions must hold: a destination, an origin, and different names. A
				// destination whose name equals the origin's is silently ignored.
				if(shiftOperatorTransfer != null && originOperator[0] != -1 && !nomeOperatoreDestinazione[0].equals(nomeOperatoreOrigine[0])){
					// A zero balance skips both wallet operations but still lets the bill transfer
					// below run.
					if(valoreBorsellino != 0){

						// aggiungo operazione per l'operatore di destinazione
						Shifts.addWalletOperation(2, valoreBorsellino, System.currentTimeMillis(), shiftOperatorTransfer.id, operator.id, new Shifts.IntegerCallbackInterface() {
							@Override
							public void onIntReturn(int opId) {
								LogEntry log = new LogEntry();
								log.event = LogEntry.LogEvent.EVENT_WALLET;
								log.operatorId = operator.id;
								log.description = ctx.getString(R.string.transfer_wallet) + "  " + ctx.getString(R.string.operator_origine) + " " +
										nomeOperatoreOrigine[0] + " " + ctx.getString(R.string.operator_destinazione) + " " +
										nomeOperatoreDestinazione[0] + " " + ctx.getString(R.string.value) + " " + Utils.formatPrice(valoreBorsellino);
								new POSLog(log, 1);
								if(isInOpenTurn) {
									totaleTrasferito = totaleTrasferito + valoreBorsellino;
									totaleTrasferitoView.setText(Utils.formatPrice(totaleTrasferito));
									aggiornaTotaleStimato();

									// l'id dell'operazione viene aggiornato una volta aperto il turno di destinazione
									operationsToUpdate.add(opId);
								}
							}
						});

						// aggiungo operazione inversa per l'operatore di origine
						Shifts.addWalletOperation(2, -valoreBorsellino, System.currentTimeMillis(), originOperator[0], operator.id, new Shifts.IntegerCallbackInterface() {
							@Override
							public void onIntReturn(int opId) {
								if(isInOpenTurn)
									originOperationsToDelete.add(opId);
							}
						});
					}
					// The bill transfer is independent of the wallet amount and uses the origin
					// currently selected in the spinner.
					if(((CheckBox) dialog.findViewById(R.id.trasferisci_conti_chk)).isChecked()) {
						int selPos = elencoOperatoriOrigine.getSelectedItemPosition();
						Shifts.transferBills(opList1.get(selPos).id, shiftOperatorTransfer.id);
						LogEntry log = new LogEntry();
						log.event = LogEntry.LogEvent.EVENT_WALLET;
						log.operatorId = operator.id;
						log.description = ctx.getString(R.string.transfer_tables) + " " + ctx.getString(R.string.operator_origine) + " " +
								nomeOperatoreOrigine[0] + " " + ctx.getString(R.string.operator_destinazione) + " " + nomeOperatoreDestinazione[0];
						new POSLog(log, 1);
					}
					// Closing happens right away; the wallet callbacks may still arrive
					// afterwards.
					updateButtons();
					dialog.dismiss();
				}
			}
		});

		dialog.findViewById(R.id.turni_dlg_trasferisci_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Moves selected open bills from one operator to another. Both spinners list operators other
	 * than the acting one that pass canUseShifts. Choosing an origin loads its open tables into a
	 * ContiListAdapter, and confirm transfers each checked bill one by one, with or without a
	 * client id.
	 */
	private void apriTrasferisciConti(){
		final String[] nomeOperatoreDestinazione = {""};
		final String[] nomeOperatoreOrigine = {""};

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		dialog.setContentView(R.layout.turni_dlg_trasferisci_conti);
		FontUtils.setCustomFont(dialog.getWindow().getDecorView().getRootView());

		// spinner operatore destinazione

		//operatore singolo oppure operatore specifico
		if(operator.transfer_bills_everyone == 1){

			dialog.findViewById(R.id.turni_dlg_trasferisci_conti_operatore_destinazione_singolo).setVisibility(View.GONE);

			opList = new ArrayList<OperatorList.Operator>();
			final ArrayList<String> opNameList = new ArrayList<String>();
			opList.add(null);
			opNameList.add(ctx.getString(R.string.select));
			final Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_trasferisci_conti_operatore_destinazione);
			OperatorList oplist = new OperatorList();
			oplist.populate();
			for(OperatorList.Operator op : oplist.oplist)
				if(op != operator && op.canUseShifts()){
					opList.add(op);
					opNameList.add(op.name);
				}
			// Only the placeholder means no candidate destination; the method returns before
			// anything is shown.
			if(opList.size() == 1) { //nessun altro operatore abilitato ai turni
				return;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
					android.R.layout.simple_spinner_item, opNameList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			elencoOperatori.setAdapter(adapter);
			elencoOperatori.setSelection(0);
			elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					shiftOperator = opList.get(position);
					if(shiftOperator!=null){
						nomeOperatoreDestinazione[0] = shiftOperator.name;
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			shiftOperator = opList.get(0);
			nomeOperatoreDestinazione[0] = "";

			dialog.show();
		}else if(operator.transfer_bills_operator == 1) {

			shiftOperator = operator;
			nomeOperatoreDestinazione[0] = operator.name;
			dialog.findViewById(R.id.turni_dlg_trasferisci_conti_operatore_destinazione).setVisibility(View.GONE);

			dialog.show();
		}

		// spinner operatore origine
		final ArrayList<OperatorList.Operator> opList1 = new ArrayList<>();
		final ArrayList<String> opNameList1 = new ArrayList<>();
		opList1.add(null);
		opNameList1.add(ctx.getString(R.string.select));
		final Spinner elencoOperatoriOrigine = (Spinner) dialog.findViewById(R.id.turni_dlg_trasferisci_conti_operatore_origine);
		// The origin list comes synchronously from the local operator list, unlike the wallet
		// dialogs, which query operators with open shifts.
		OperatorList oplist1 = new OperatorList();
		oplist1.populate();
		for (OperatorList.Operator op : oplist1.oplist)
			if (op != operator && op.canUseShifts()) {
				opList1.add(op);
				opNameList1.add(op.name);
			}
		ListView listaConti = (ListView) dialog.findViewById(R.id.lista_conti);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, opNameList1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		elencoOperatoriOrigine.setAdapter(adapter);
		elencoOperatoriOrigine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(opList1.get(position) != null){
					int operatorId = opList1.get(position).id;
					nomeOperatoreOrigine[0] = opNameList1.get(position);
					// Open tables arrive as JSON strings of the form billId_tableName, optionally
					// followed by _clientId. Each answer replaces the list adapter and unchecks
					// "select all", which is shown only when at least one table exists.
					Shifts.getOpenTables(operatorId, new Shifts.StringCallbackInterface() {
						@Override
						public void onStringReturn(String body) {
							ArrayList<String> openTables = new Gson().fromJson(body, new TypeToken<ArrayList<String>>() {
							}.getType());
							CheckBox checkAll = ((CheckBox) dialog.findViewById(R.id.check_box));
							checkAll.setChecked(false);
							if(openTables.size() > 0)
								(dialog.findViewById(R.id.all_section)).setVisibility(View.VISIBLE);
							else
								(dialog.findViewById(R.id.all_section)).setVisibility(View.GONE);
							ContiListAdapter adapter = new ContiListAdapter(openTables);
							listaConti.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					// The placeholder origin empties the bill list.
					listaConti.setAdapter(null);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		elencoOperatoriOrigine.setSelection(0);
		nomeOperatoreOrigine[0] = "";

		CheckBox checkAll = ((CheckBox) dialog.findViewById(R.id.check_box));
		// "Select all" refills selectedBills with every bill id, the part before the first
		// underscore; for example, "12_Table 4_5" adds 12. The redraw then checks each row from
		// that list.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ContiListAdapter adapter = (ContiListAdapter) listaConti.getAdapter();
				if (adapter == null)
					return;
				if (isChecked){
					adapter.selectedBills.clear();
					adapter.selectedNameBills.clear();
					for (String s: adapter.openBills){
						String[] sArray = s.split("_");
						adapter.selectedBills.add(Integer.valueOf(sArray[0]));
						adapter.selectedNameBills.add(sArray[1]);
						adapter.clientMap.put(Integer.valueOf(sArray[0]), sArray.length == 3 ? Integer.parseInt(sArray[2]) : -1);
					}
					adapter.notifyDataSetChanged();

				}else{
					adapter.selectedBills.clear();
					adapter.selectedNameBills.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});

		dialog.findViewById(R.id.conferma_trasferimento).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// A destination must be chosen, and its name must differ from the origin's.
				if(shiftOperator != null && !nomeOperatoreDestinazione[0].equals(nomeOperatoreOrigine[0])) {

					ContiListAdapter adapter = (ContiListAdapter) ((ListView) dialog.findViewById(R.id.lista_conti)).getAdapter();
					// With no bill selected, nothing happens and the dialog stays open.
					if (adapter != null && adapter.selectedBills.size() > 0) {
						for (int b : adapter.selectedBills) {
							// clientMap is filled as rows are drawn. A bill with no recorded
							// client gets -1 and goes through the two-argument transfer.
							int clientId = adapter.clientMap.get(b, -1);
							if (clientId == -1) {
								Shifts.transferBill(b, shiftOperator.id);
							} else {
								Shifts.transferBill(b, clientId, shiftOperator.id);
							}
						}
						// Joins the names ticked in the list, each preceded by a space, for the
						// log entry.
						String diff = "";
						for (String s : adapter.selectedNameBills) {
							diff += " " + s;
						}

						LogEntry log = new LogEntry();
						log.event = LogEntry.LogEvent.EVENT_WALLET;
						log.operatorId = operator.id;
						log.description = ctx.getString(R.string.transfer_tables) + " " + ctx.getString(R.string.operator_origine) + " " +
								nomeOperatoreOrigine[0] + " " + ctx.getString(R.string.operator_destinazione) + nomeOperatoreDestinazione[0] + " " + ctx.getString(R.string.tables) + diff;
						new POSLog(log, 1);
						updateButtons();
						dialog.dismiss();
					}
				}
			}
		});

		dialog.findViewById(R.id.turni_dlg_trasferisci_conti_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens a shift. If the operator may open only his own shift and has no withdraw or transfer
	 * right, there is nothing to enter, so the shift opens directly. Otherwise a dialog collects
	 * an initial withdrawal, wallet transfers and the actual amount before apriTurno runs. In both
	 * paths, a pending shift change (getChangeShiftId not -1) carries the previous shift
	 * operator's wallet and bills over to the acting operator.
	 */
	public void apriTurnoDialog() {
		// Totals restart at zero so the estimate covers only this opening.
		totalePrelevato = 0;
		totaleTrasferito = 0;

		// Direct path with no dialog: the acting operator is the target, and the operation queue
		// starts empty.
		if(operator.open_turn_everyone == 0 && operator.open_turn_operator == 1 && operator.withdraw_from_pos_operator == 0 && operator.transfer_wallet_operator == 0){
			currentShift = null;
			operationsToUpdate = new ArrayList<>();
			shiftOperator = operator;
			Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
				@Override
				public void onShiftReturn(Shifts.Shift shift) {
					// If the operator already has a shift, nothing happens.
					if (shift == null) {
						// Shift-change id set by the "cambia" button of the close dialog.
						if (Shifts.getChangeShiftId() != -1) {
							Shifts.getShift(Shifts.getChangeShiftId(), new Shifts.ShiftCallbackInterface() {
								@Override
								public void onShiftReturn(final Shifts.Shift previousShift) {
									if (previousShift != null) {
										Shifts.getLastWallet(previousShift.shiftOperator, new Shifts.DoubleCallbackInterface() {
											@Override
											public void onDoubleReturn(final double wallet) {

												valoreBorsellino = wallet;
												// The carried wallet becomes a type-2 operation
												// whose id is queued so apriTurno rebinds it to the
												// new shift.
												Shifts.addWalletOperation(2, valoreBorsellino, System.currentTimeMillis(), Shifts.getChangeShiftId(), operator.id, new Shifts.IntegerCallbackInterface() {
													@Override
													public void onIntReturn(int opId) {
														operationsToUpdate.add(opId);
													}
												});

												// aggiorno subito il totale trasferito così da far tornare il totale stimato
												totaleTrasferito += valoreBorsellino;
												// Computed inline because this path never binds the
												// total views that aggiornaTotaleStimato writes to.
												totaleStimato = totalePrelevato+totaleTrasferito;
												totaleEffettivo = totaleStimato;

												// Open bills of the previous shift's operator move
												// to the acting operator together with the wallet.
												Shifts.transferBills(previousShift.shiftOperator, operator.id);
												apriTurno();
												// The marker is cleared so the next opening does not
												// repeat the carry-over.
												Shifts.setChangeShiftId(-1);
												if (operationsToUpdate != null)
													operationsToUpdate.clear();
												else
													operationsToUpdate = new ArrayList<>();
												instance.dismiss();
											}
										});
									}
								}
							});
						} else {
							apriTurno();
							Shifts.setChangeShiftId(-1);
							if (operationsToUpdate != null)
								operationsToUpdate.clear();
							else
								operationsToUpdate = new ArrayList<>();
							instance.dismiss();
						}
					}
				}
			});
		}else {
			// Dialog path; which branch fills it depends on the open rights below.
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
			dialog.setContentView(R.layout.turni_dlg_apri_turno);
			// operatore singolo oppure operatore specifico
			if(operator.open_turn_everyone == 1){
				opList = new ArrayList<>();
				final ArrayList<String> opNameList = new ArrayList<>();
				opList.add(null);
				opNameList.add(ctx.getString(R.string.select));

				// Candidates are operators without an open shift.
				Shifts.getNotShiftOperatorList(new Shifts.StringCallbackInterface() {
					@Override
					public void onStringReturn(String body) {
						//preparazione spinner operatori
						Gson gson = new Gson();
						String[] sol = gson.fromJson(body, String[].class);
						for (String s : sol) {
							OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
							opList.add(op);
							opNameList.add(op.name);
						}
						// Only the placeholder means every operator already has a shift.
						if (opList.size() == 1) { //nessun operatore senza turno aperto
							dialog.dismiss();
							return;
						}
						dialog.findViewById(R.id.turni_dlg_apri_turno_operatore_singolo).setVisibility(View.GONE);
						Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_apri_turno_operatore);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
								android.R.layout.simple_spinner_item, opNameList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						elencoOperatori.setAdapter(adapter);
						elencoOperatori.setSelection(0);
						// Starts on the placeholder, so "apri" does nothing until an operator is
						// chosen.
						shiftOperator = opList.get(0);
						elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								shiftOperator = opList.get(position);
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

						// The withdraw and transfer sections need the everyone-level right in this
						// branch.
						if (operator.withdraw_from_pos_everyone == 0)
							dialog.findViewById(R.id.sezione_preleva).setVisibility(View.GONE);

						if (operator.transfer_wallet_everyone == 0)
							dialog.findViewById(R.id.sezione_trasferisci).setVisibility(View.GONE);

						dialog.show();
					}
				});
			} else if(operator.open_turn_operator == 1) {
				// Own-right branch: the dialog is dropped if the operator already has a shift.
				Shifts.getCurrentShift(operator.id, new Shifts.ShiftCallbackInterface() {
					@Override
					public void onShiftReturn(Shifts.Shift shift) {
						if (shift != null) {
							dialog.dismiss();
							return;
						}
						shiftOperator = operator;
						dialog.findViewById(R.id.turni_dlg_apri_turno_operatore).setVisibility(View.GONE);
						TextView operatore = (TextView) dialog.findViewById(R.id.turni_dlg_apri_turno_operatore_singolo);
						operatore.setText(operator.name);

						// The sections here depend on the operator's own rights instead.
						if (operator.withdraw_from_pos_operator == 0)
							dialog.findViewById(R.id.sezione_preleva).setVisibility(View.GONE);

						if (operator.transfer_wallet_operator == 0)
							dialog.findViewById(R.id.sezione_trasferisci).setVisibility(View.GONE);

						dialog.show();
					}
				});
			}else{
				// Non può aprire il turno
				dialog.dismiss();
				return;
			}

			// Fresh queue for operations created during this opening.
			operationsToUpdate = new ArrayList<>();
			originOperationsToDelete = new ArrayList<>();

			// Total views are bound here so aggiornaTotaleStimato and the transfer callback can
			// write to them.
			totalePrelevatoView = (TextView) dialog.findViewById(R.id.totale_prelevato_cassa);
			totaleTrasferitoView = (TextView) dialog.findViewById(R.id.totale_trasferito);
			totaleStimatoView = (TextView) dialog.findViewById(R.id.totale_stimato);
			totaleEffettivoView = (TextView) dialog.findViewById(R.id.totale_effettivo);

			// With cancel disabled, back and outside taps do not close it; only the close button,
			// which handles queued operations, and "apri" do.
			dialog.setCancelable(false);

			// Same carry-over as the direct path, but shown in the dialog's totals.
			if (Shifts.getChangeShiftId() != -1) {
				Shifts.getShift(Shifts.getChangeShiftId(), new Shifts.ShiftCallbackInterface() {
					@Override
					public void onShiftReturn(Shifts.Shift previousShift) {
						if (previousShift != null) {
							Shifts.getLastWallet(previousShift.shiftOperator, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double wallet) {
									valoreBorsellino = wallet;

									// cambio turno: trasferisco il borsellino del turno precedente
									Shifts.addWalletOperation(2, valoreBorsellino, System.currentTimeMillis(), Shifts.getChangeShiftId(), operator.id, new Shifts.IntegerCallbackInterface() {
										@Override
										public void onIntReturn(int opId) {
											operationsToUpdate.add(opId);
										}
									});

									// Adds the carried balance to the transfers and shows the
									// total, so the estimate and the actual amount include it.
									totaleTrasferito += valoreBorsellino;
									totaleTrasferitoView.setText(Utils.formatPrice(totaleTrasferito));
									aggiornaTotaleStimato();

									Shifts.transferBills(previousShift.shiftOperator, operator.id);
								}
							});
						}
					}
				});
			}

			dialog.findViewById(R.id.turni_dlg_apri_turno_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Closing with queued operations first asks for confirmation. On OK, those
					// operations are deleted, the change marker cleared and the totals zeroed; on
					// cancel the dialog stays.
					if (operationsToUpdate.size() != 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(ctx.getString(R.string.caution)).setMessage(ctx.getString(R.string.pending_wallet_operations)).setPositiveButton(ctx.getString(R.string.ok), new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int id) {
								di.cancel();
								for (int opId : operationsToUpdate) {
									Shifts.deleteOperation(opId);
								}
								for (int opId : originOperationsToDelete) {
									Shifts.deleteOperation(opId);
								}
								Shifts.setChangeShiftId(-1);
								totaleTrasferito = 0;
								totalePrelevato = 0;
								aggiornaTotaleStimato();
								dialog.dismiss();
							}
						}).setNegativeButton(ctx.getString(R.string.cancel), new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int id) {
								di.cancel();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						totaleTrasferito = 0;
						totalePrelevato = 0;
						aggiornaTotaleStimato();
						dialog.dismiss();
					}
				}
			});
			// INVISIBLE keeps the button's space in the layout while hiding it when neither
			// withdraw flag is set.
			if (operator.withdraw_from_pos_operator == 0 && operator.withdraw_from_pos_everyone == 0)
				dialog.findViewById(R.id.preleva).setVisibility(View.INVISIBLE);
			if (operator.transfer_wallet_operator == 0 && operator.transfer_wallet_everyone == 0)
				dialog.findViewById(R.id.trasferisci).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.preleva).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The withdraw and transfer buttons do nothing until an operator is selected.
					if (shiftOperator != null) {
						final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici, true);
						numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								if (numericInputDialog.isValid()) {
									float newValue;
									if (Static.Configs.modo_tastierini_numerici == 1) {//text input
										newValue = (float) (numericInputDialog.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
									} else {//keyboard input
										newValue = numericInputDialog.getFloatValue();
									}
									if (newValue <= 0) {
										Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
									} else {
										// The entry replaces the previous withdrawal rather than
										// adding to it, then the estimate and actual amount are
										// recomputed.
										totalePrelevato = newValue;
										totalePrelevatoView.setText(Utils.formatPrice(totalePrelevato));
										aggiornaTotaleStimato();
									}
								}
							}
						});
						numericInputDialog.show();
					}
				}
			});
			dialog.findViewById(R.id.trasferisci).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (shiftOperator != null) {
						// Runs the transfer in open-shift mode, so its result is queued and
						// counted in this opening.
						apriTrasferisci(true);
					}
				}
			});
			dialog.findViewById(R.id.modifica).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici, true);
					numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							if (numericInputDialog.isValid()) {
								float newValue;
								if (Static.Configs.modo_tastierini_numerici == 1) {//text input
									newValue = (float) (numericInputDialog.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
								} else {//keyboard input
									newValue = numericInputDialog.getFloatValue();
								}
								if (newValue <= 0) {
									Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
								} else {
									// Manual override of the actual amount; a later recomputation
									// of the estimate resets it.
									totaleEffettivo = newValue;
									totaleEffettivoView.setText(Utils.formatPrice(newValue));
								}
							}
						}
					});
					numericInputDialog.show();
				}
			});
			dialog.findViewById(R.id.apri).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// apriTurno uses shiftOperator, totalePrelevato and totaleEffettivo as they
					// stand at this moment.
					if (shiftOperator != null) {
						apriTurno();
						Shifts.setChangeShiftId(-1);
						dialog.dismiss();
						instance.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Closes a shift. setChiudiTurnoDialog fills the dialog with the selected operator's shift and
	 * totals. "chiudi" closes the shift, logging out only when the closed operator's own close
	 * right applies. "cambia" records the shift as a change and always logs out, so the next
	 * opening carries over its wallet and bills.
	 */
	private void chiudiTurnoDialog() {
		// All totals restart at zero before the shift's figures are loaded.
		totalePrelevato = 0;
		totaleTrasferito = 0;
		totaleDepositato = 0;
		totaleEffettivo = 0;

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		dialog.setContentView(R.layout.turni_dlg_chiudi_turno);
		FontUtils.setCustomFont(dialog.getWindow().getDecorView().getRootView());

		if(operator.close_turn_everyone == 1){

			dialog.findViewById(R.id.turni_dlg_chiudi_turno_operatore_singolo).setVisibility(View.GONE);

			opList = new ArrayList<>();
			final ArrayList<String> opNameList = new ArrayList<>();
			opList.add(null);
			opNameList.add(ctx.getString(R.string.select));

			Shifts.getShiftOperatorList(new Shifts.StringCallbackInterface() {
				@Override
				public void onStringReturn(String body) {
					//preparazione spinner operatori
					Gson gson = new Gson();
					String[] sol = gson.fromJson(body, String[].class);
					for (String s : sol) {
						OperatorList.Operator op = new OperatorList.Operator(Integer.parseInt(s));
						opList.add(op);
						opNameList.add(op.name);
					}
					// Only the placeholder means no operator has an open shift.
					if (opList.size() == 1) { //non c'era nessun altro operatore già con turno aperto
						dialog.dismiss();
						return;
					}

					final Spinner elencoOperatori = (Spinner) dialog.findViewById(R.id.turni_dlg_chiudi_turno_operatore);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
							android.R.layout.simple_spinner_item, opNameList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					elencoOperatori.setAdapter(adapter);
					elencoOperatori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							shiftOperator = opList.get(position);
							// Each selection reloads the chosen operator's shift and totals.
							setChiudiTurnoDialog(dialog);
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					elencoOperatori.setSelection(0);
					shiftOperator = opList.get(0);

					// Loads the placeholder state, which shows the dialog without totals.
					setChiudiTurnoDialog(dialog);
				}
			});
		} else if(operator.close_turn_operator == 1) {
			shiftOperator = operator;
			TextView operatore = (TextView) dialog.findViewById(R.id.turni_dlg_chiudi_turno_operatore_singolo);
			operatore.setText(operator.name);
			dialog.findViewById(R.id.turni_dlg_chiudi_turno_operatore).setVisibility(View.GONE);

			// Own-right path: the acting operator's shift is loaded straight away.
			setChiudiTurnoDialog(dialog);
		}else{
			// Non può chiudere il turno
			dialog.dismiss();
			return;
		}

		dialog.findViewById(R.id.turni_dlg_chiudi_turno_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.modifica).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Looked up locally, so this works even when wallet management never bound the
				// shared view.
				final TextView totaleEffettivoView = (TextView) dialog.findViewById(R.id.totale_effettivo);
				final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici, true);
				numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (numericInputDialog.isValid()) {
							float newValue;
							if (Static.Configs.modo_tastierini_numerici == 1) {//text input
								newValue = (float) (numericInputDialog.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
							} else {//keyboard input
								newValue = numericInputDialog.getFloatValue();
							}
							if (newValue <= 0) {
								Toast.makeText(ctx, ctx.getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
							} else {
								totaleEffettivo = newValue;
								totaleEffettivoView.setText(Utils.formatPrice(newValue));
							}
						}
					}
				});
				numericInputDialog.show();
			}
		});
		dialog.findViewById(R.id.chiudi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (shiftOperator != null) {
					// Logout only when the closed operator may close just his own shift, for
					// example close_turn_operator 1 with close_turn_everyone 0.
					boolean logoutOperatore = (shiftOperator.close_turn_operator == 1 && shiftOperator.close_turn_everyone == 0);
					// Uses the shift that setChiudiTurnoDialog stored for the selected operator.
					chiudiTurno(currentShift.id, logoutOperatore);
					dialog.dismiss();
					instance.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.cambia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (shiftOperator != null) {
					// This marker is read by apriTurnoDialog on the next opening to carry over
					// wallet and bills.
					Shifts.setChangeShiftId(currentShift.id);
					chiudiTurno(currentShift.id, true);
					dialog.dismiss();
					instance.dismiss();
				}
			}
		});
	}

	/**
	 * Loads the selected operator's current shift. With wallet management on, it fills four totals
	 * from separate asynchronous queries; each callback recomputes estimate = withdrawn −
	 * deposited + takings + transferred from the totals received so far, so the figure is final
	 * once all four have returned. Example: 100 withdrawn, 20 deposited, 350 taken and 30
	 * transferred give 460, which is also copied to the actual amount. A null shift dismisses the
	 * dialog; the placeholder just shows it.
	 */
	private void setChiudiTurnoDialog(final Dialog dialog) {
		if(shiftOperator != null){
			Shifts.getCurrentShift(shiftOperator.id, new Shifts.ShiftCallbackInterface() {
				@Override
				public void onShiftReturn(Shifts.Shift shift) {

					if(shift != null){

						// Stored for the "chiudi" and "cambia" buttons.
						currentShift = shift;

						if(gestioneBorsellino){

							totalePrelevatoView = (TextView) dialog.findViewById(R.id.totale_prelevato_cassa);
							final TextView totaleVersatoView = (TextView) dialog.findViewById(R.id.totale_versato_cassa);
							final TextView totaleIncassatoView = (TextView) dialog.findViewById(R.id.totale_incassato);
							totaleStimatoView = (TextView) dialog.findViewById(R.id.totale_stimato);
							totaleTrasferitoView = (TextView) dialog.findViewById(R.id.totale_trasferito);
							totaleEffettivoView = (TextView) dialog.findViewById(R.id.totale_effettivo);

							Shifts.getTotalWithdrawShift(currentShift.id, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double result) {
									totalePrelevato = result;
									totalePrelevatoView.setText(Utils.formatPrice(totalePrelevato));
									totaleStimato = (totalePrelevato - totaleVersato + totaleIncassato + totaleTrasferito);
									totaleStimatoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivo = totaleStimato;
								}
							});

							Shifts.getTotalDepositShift(currentShift.id, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double result) {
									totaleVersato = result;
									totaleVersatoView.setText(Utils.formatPrice(totaleVersato));
									totaleStimato = (totalePrelevato - totaleVersato + totaleIncassato + totaleTrasferito);
									totaleStimatoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivo = totaleStimato;
								}
							});

							Shifts.getTotalPaymentsShift(currentShift.id, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double result) {
									totaleIncassato = result;
									totaleIncassatoView.setText(Utils.formatPrice(totaleIncassato));
									totaleStimato = (totalePrelevato - totaleVersato + totaleIncassato + totaleTrasferito);
									totaleStimatoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivo = totaleStimato;
								}
							});

							Shifts.getTotalWalletTransfertShift(currentShift.id, new Shifts.DoubleCallbackInterface() {
								@Override
								public void onDoubleReturn(double result) {
									totaleTrasferito = result;
									totaleTrasferitoView.setText(Utils.formatPrice(totaleTrasferito));
									totaleStimato = (totalePrelevato - totaleVersato + totaleIncassato + totaleTrasferito);
									totaleStimatoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivoView.setText(Utils.formatPrice(totaleStimato));
									totaleEffettivo = totaleStimato;
								}
							});
						}else{
							// Without wallet management there are no totals, and the actual amount
							// stays at zero.
							dialog.findViewById(R.id.sezione_borsellino).setVisibility(View.GONE);
						}
						// Selection changes call this repeatedly, but the dialog is shown only
						// once.
						if(!dialog.isShowing())
							dialog.show();
					}else {
						// An operator without an open shift cannot be closed, so the dialog goes
						// away.
						if (dialog.isShowing())
							dialog.dismiss();
					}
				}
			});
		}else{
			// Placeholder selected: the dialog is shown with no shift loaded.
			if(!dialog.isShowing())
				dialog.show();
		}
	}

	/**
	 * Opens a shift for shiftOperator, with totaleEffettivo as its opening amount. A positive
	 * initial withdrawal is recorded first, and the shift is opened only in that operation's
	 * callback so the operation id can be queued. openShift's result then rebinds every queued
	 * operation to the new shift id.
	 */
	private void apriTurno(){
		if(totalePrelevato > 0){
			// Shift id -1 is used because the shift does not exist yet; updateOperation assigns
			// the real id once openShift answers.
			Shifts.addWalletOperation(0, totalePrelevato, System.currentTimeMillis(), -1, shiftOperator.id, new Shifts.IntegerCallbackInterface() {
				@Override
				public void onIntReturn(int opId) {
					operationsToUpdate.add(opId);

					LogEntry log = new LogEntry();
					log.event = LogEntry.LogEvent.EVENT_WALLET;
					log.operatorId = operator.id;
					log.description = ctx.getString(R.string.prelievo) + " " + ctx.getString(R.string.operator) + " " + shiftOperator.name +
							" " + ctx.getString(R.string.value) + Utils.formatPrice(totalePrelevato);
					new POSLog(log, 1);

					Shifts.openShift(shiftOperator.id, operator.id, totaleEffettivo, new Shifts.IntegerCallbackInterface() {
						@Override
						public void onIntReturn(int id) {
							// When openShift returns -1, no log entry is written, but the queued
							// operations are still updated with that id.
							if(id != -1){
								LogEntry log = new LogEntry();
								log.event = LogEntry.LogEvent.EVENT_SHIFT;
								log.operatorId = operator.id;
								log.description = ctx.getString(R.string.open_shift) + " " + ctx.getString(R.string.operator) + " " +
										shiftOperator.name + " " + ctx.getString(R.string.value) + " " + Utils.formatPrice(totaleEffettivo);
								new POSLog(log, 1);
							}
							// aggiorno le eventuali operazioni di borsellino aperte prima che almeno uno tra operatori interessati (origine e destinazione) aprissero un turno
							if(operationsToUpdate != null){
								for(int opId : operationsToUpdate){
									Shifts.updateOperation(opId, id);
								}
							}
							// Null marks the queue as consumed; apriTurnoDialog creates a new list
							// next time.
							operationsToUpdate = null;

							Log.d("debug", "apri turno result " + id);
							updateButtons();
						}
					});
				}
			});
		}else{
			// No withdrawal: the shift opens directly, and any queued transfers are rebound the
			// same way.
			Shifts.openShift(shiftOperator.id, operator.id, totaleEffettivo, new Shifts.IntegerCallbackInterface() {
				@Override
				public void onIntReturn(int id) {
					if(id != -1){
						LogEntry log = new LogEntry();
						log.event = LogEntry.LogEvent.EVENT_SHIFT;
						log.operatorId = operator.id;
						log.description = ctx.getString(R.string.open_shift) + " " + ctx.getString(R.string.operator) + " " +
								shiftOperator.name + " " + ctx.getString(R.string.value) + " " + Utils.formatPrice(totaleEffettivo);
						new POSLog(log, 1);
					}
					// aggiorno le eventuali operazioni di borsellino aperte prima che almeno uno tra operatori interessati (origine e destinazione) aprissero un turno
					if(operationsToUpdate != null){
						for(int opId : operationsToUpdate){
							Shifts.updateOperation(opId, id);
						}
					}
					operationsToUpdate = null;

					Log.d("debug", "apri turno result " + id);
					updateButtons();
				}
			});
		}
	}

	/**
	 * Closes shiftId with totaleEffettivo as the counted amount. A result of 0 writes no log
	 * entry. A requested logout happens only after the server answers.
	 */
	private void chiudiTurno(int shiftId, final boolean logoutOperatore) {
		Shifts.closeShift(shiftId, operator.id, totaleEffettivo, new Shifts.IntegerCallbackInterface() {
			@Override
			public void onIntReturn(int result) {
				Log.d("debug", "chiudi turno result "+result);
				if(result != 0){
					LogEntry log = new LogEntry();
					log.event = LogEntry.LogEvent.EVENT_SHIFT;
					log.operatorId = operator.id;
					log.description = ctx.getString(R.string.close_shift) + " " + ctx.getString(R.string.operator) + " " + shiftOperator.name + " " +
							ctx.getString(R.string.value) + " " + Utils.formatPrice(totaleEffettivo);
					new POSLog(log, 1);
				}
				updateButtons();
				if(logoutOperatore)
					MainClient.getInstance().logOut();
			}
		});
	}

	/**
	 * Opening-time estimate: withdrawn plus transferred, for example 50 + 30 = 80. It also
	 * overwrites the actual amount, discarding any manual override, and needs the total views
	 * already bound.
	 */
	private void aggiornaTotaleStimato(){
		totaleStimato = totalePrelevato + totaleTrasferito;
		totaleStimatoView.setText(Utils.formatPrice(totaleStimato));
		totaleEffettivoView.setText(Utils.formatPrice(totaleStimato));
		totaleEffettivo = totaleStimato;
	}

	/**
	 * Adapter for an origin operator's open bills, each a string billId_tableName[_clientId]. It
	 * keeps checked bill ids and table names in two lists where the same index means the same
	 * bill, and records each bill's client id as rows are drawn.
	 */
	private class ContiListAdapter extends BaseAdapter {

		private final ArrayList<String> openBills;
		private final LayoutInflater inflater;
		/**
		 * Bill ids checked by the user or by "select all"; confirm iterates this list.
		 */
		public final ArrayList<Integer> selectedBills;
		/**
		 * Table names in the same order as selectedBills; the row listener adds and removes both
		 * together.
		 */
		public final ArrayList<String> selectedNameBills;
		/**
		 * Maps bill id to client id, with -1 when the string has no third part; it is filled for
		 * rows that getView has drawn and by "select all".
		 */
		public final SparseIntArray clientMap;

		public ContiListAdapter(ArrayList<String> openBills) {
			super();
			this.openBills = openBills;
			// getContext() here is the enclosing dialog's context.
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.selectedBills = new ArrayList<Integer>();
			this.selectedNameBills = new ArrayList<String>();
			this.clientMap = new SparseIntArray();
		}

		public int getCount() {
			return openBills.size();
		}

		public Object getItem(int i) {
			// Returns only the table name, not the whole bill string.
			return openBills.get(i).split("_")[1];
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			// Every row is inflated fresh, ignoring the recycled view, so each row gets its own
			// checkbox and listener.
			view = inflater.inflate(R.layout.statslistrow, null);
			TextView label = (TextView) view.findViewById(R.id.item_name);
			label.setTypeface(FontUtils.light);
			// formato: idConto_nomeTavolo[_idCliente]
			final String[] s = openBills.get(i).split("_");
			final String tableName = s[1];
			label.setText(tableName);
			final Integer tableId = Integer.valueOf(s[0]);
			// Returns -1 when this bill is not selected.
			final int isSelected = selectedBills.indexOf(tableId);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
			checkBox.setTag(i);
			// The saved state is restored before the listener is attached, so restoring does not
			// add the bill a second time.
			if (isSelected != -1)
				checkBox.setChecked(true);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
					// The index is taken before the change so unchecking removes the matching name
					// too; checking appends without testing for an existing entry.
					final int idx = selectedBills.indexOf(tableId);
					checkBox.setChecked(isChecked);
					if (isChecked){
						selectedBills.add(tableId);
						selectedNameBills.add(tableName);
					}else if (idx != -1){
						selectedBills.remove(idx);
						selectedNameBills.remove(idx);
					}
				}
			});
			int clientId = -1;
			// Only a third part yields a client id; for example, "12_Table 4_5" maps bill 12 to
			// client 5.
			if (s.length == 3)
				clientId = Integer.parseInt(s[2]);
			clientMap.put(tableId, clientId);
			return view;
		}
	}

}
