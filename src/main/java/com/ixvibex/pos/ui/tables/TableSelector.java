/*
 * Shows the tables grid without cell text and reports which table and open bill the user picked to
 * a registered listener. init() installs the grid click handler. A tap on a table with more than
 * one open bill opens a popup of those bills, each with a status icon. Otherwise the bill at index
 * 0 is used directly. Both paths send the table id, whether a bill was found, the bill's locking
 * operator id and the bill id, using -1 for both ids when the bill entry is null.
 */
package com.ixvibex.pos.ui.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.ListaConti;
import com.ixvibex.pos.order.TableGrid;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.sync.OperatorList;

public class TableSelector extends TableGrid {
	
	/**
	 * Callback for a finished selection; when no bill is present, contoAperto is false and both
	 * id_operatore_lock and contoId are -1.
	 */
	public interface onTableSelectedListener {
		public abstract void onTableSelected(int tableId, boolean contoAperto,
				int id_operatore_lock, long contoId);
	};
	
	/**
	 * Stays null until setOnTableSelectedListener is called; while null, selections are computed
	 * but silently dropped.
	 */
	onTableSelectedListener listener;
	
	public TableSelector(Context ctx, AttributeSet attrs) {
		super(ctx);
		// Both constructors force hideText; the AttributeSet is not forwarded to the superclass,
		// so XML attributes have no effect here.
		hideText = true;
	}

	public TableSelector(Context ctx) {
		super(ctx);
		hideText = true;
	}
	
	
	public void setOperator(OperatorList.Operator op) {
		operator = op;
	}

	public void setOnTableSelectedListener(onTableSelectedListener l) {
		this.listener = l;
	}


	@Override
	public void init() {
		// Replaces any item click listener already on gridView, so calling init() again only
		// re-installs the same handler.
		header.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				
				// Only two or more open bills need a choice; zero or one falls through to the
				// single-bill path below.
				if (tableStruct.tables.get(position).contiAperti.size() > 1) {
					showContiApertiMenu(position, arg1);
				} else {
					Conto conto = tableStruct.tables.get(position).contiAperti.get(0);

					// Defaults sent when the entry is null: for a table with no bill the listener
					// gets (id, false, -1, -1).
					boolean contoPresente=false;
					long id_conto=-1;
					int id_locker=-1;
					if(conto!=null){
						contoPresente=true;
						id_conto=conto.contoId;
						id_locker=conto.getLockerOperatorId();
					}
					if(listener != null)
						listener.onTableSelected(tableStruct.tables.get(position).id, 
								contoPresente, id_locker,
								id_conto);
				}
			}
		});
	}
	
	
	
	
	
	/*
	 * QUICK ACTION MENU
	 */
	
	boolean showContiApertiMenu(final int position, View anchorView) {
		// Always returns true; with no anchor view the popup cannot be positioned, so no menu is
		// shown and the listener is not called.
		if (anchorView == null)
			return true;
		
		TableGrid.TableStruct.TableItem table = tableStruct.tables.get(position);
		QuickAction m = new QuickAction(ctx, 0);
		ListaConti conti = tableStruct.tables.get(position).contiAperti;
		for(int i =0; i< conti.size(); i++) {
			String nickname = conti.get(i).nickname;
			// Unnamed bills get a positional label, for example the second bill of a table
			// described as "T5" becomes "T5 / 2".
			if(nickname == null || nickname.length() == 0)
				nickname = table.descr + " / " + (i+1);
			Drawable icona = getResources().getDrawable(R.drawable.table_status_servito);
			// Icon precedence is locked, then pre-bill, then take-away, then the served icon as
			// default, so a locked pre-bill shows as locked.
			if(conti.get(i).isLocked())	/* OCCUPATO */
				icona = getResources().getDrawable(R.drawable.table_status_occupato);
			else if(conti.get(i).preconto)	/* PRECONTO */
				icona = getResources().getDrawable(R.drawable.table_status_preconto);
			else if(conti.get(i).togo)	/* TOGO */
				icona = getResources().getDrawable(R.drawable.table_status_togo);
			// The item id comes from getIndex(i) narrowed to int, but the click handler below
			// picks the bill by menu position, not by this id.
			ActionItem conto = new ActionItem(
					(int) tableStruct.tables.get(position).contiAperti.getIndex(i), 
					nickname, 
					icona);
			m.addActionItem(conto, 100);
		}
		
		m.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, long actionId) {
				int id_table = tableStruct.tables.get(position).id;
				
				// pos is the menu position, which matches the list index because items were added
				// in list order.
				Conto conto=tableStruct.tables.get(position).contiAperti.get(pos);

				boolean contoPresente=false;
				long id_conto_s=-1;
				int id_locker=-1;
				
				if(conto!=null) {
					contoPresente=true;
					id_locker=conto.getLockerOperatorId();
					id_conto_s=conto.contoId;
				}
			
				if(listener != null) 
					listener.onTableSelected(
						id_table, 
						contoPresente, 
						id_locker,
						id_conto_s);

		} }
		)
		;

		// The menu is anchored to the tapped grid cell; the selection is delivered later, from the
		// item click callback.
		m.show (anchorView);

		return true;
	}

	@Override
	public void onSyncEnded() {

	}

}
