/*
 * A cursor adapter for search suggestions that shows one column of a database table in a single
 * text row. Its filter queries the shared database in Static for rows whose search field contains
 * the typed text, optionally combined with an extra SQL condition and sorted case-insensitively.
 * It keeps each new cursor in its own field. getView fills rows from that field rather than
 * through the base class binding, under the same lock as the query.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.Static;

public class TextSearchAdapter extends SimpleCursorAdapter
{	
	private static int layoutId = R.layout.searchlistitem;
	private static int[] to = {R.id.search_text};
	Cursor cursor = null;
	private String search_table = null;
	private String search_field = null;
	private String where_additional_condition = null;
	private LayoutInflater inflater;
	private Context ctx;
	
	public TextSearchAdapter(Context context, Cursor c, String[] from, String table, String field, String WhereAdditional)
	{
		super(context, layoutId, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
		
		cursor = c;
		ctx = context;
		search_table = table;
		search_field = field;
		where_additional_condition = WhereAdditional;
		
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Text chosen from a suggestion is taken from column 1 of the cursor; for filtered cursors
		// that is the second entry of from.
		setStringConversionColumn(1);
		setFilterQueryProvider(new FilterQueryProvider() 
		{
			@Override
			public Cursor runQuery(CharSequence constraint)
			{
     			String where_search = null;
     			String[] where_args = null;

     			synchronized(TextSearchAdapter.this)
     			{
     				// Example: field name, constraint ab and condition active = 1 give name LIKE ?
     				// AND active = 1, with the argument %ab%. A null constraint leaves only the
     				// extra condition, and if that is null too every row is returned.
     				if (constraint != null)
     				{
     					where_search = search_field + " LIKE ?";
     					where_args = new String[] { "%" + constraint + "%" };
     				}
     				
     				if(where_additional_condition != null)
     				{
     					where_search = where_search != null
     							? where_search + " AND " + where_additional_condition
     							: where_additional_condition;
     				}

     				// The projection reuses the from columns given to the constructor.
     				cursor = Static.dataBase.query(search_table, from, where_search, where_args,
     						null, null, search_field + " collate nocase");
     				
     				return cursor;
     			}
			}
		});
	}
	
	static class ViewHolder
	{
		TextView resultItem;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent)
	{
        ViewHolder holder;

		// Locked on the adapter, the same monitor runQuery takes, so the cursor is not replaced
		// partway through a row.
		synchronized (this)
		{
			if (view == null)
			{
				view = inflater.inflate(layoutId, null);
				
				holder = new ViewHolder();
				
				holder.resultItem = (TextView)view.findViewById(R.id.search_text);
				
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)view.getTag();
			}
			
			// Cleared first, so a recycled view never keeps text from an earlier row when the
			// column is missing or the position cannot be reached.
			holder.resultItem.setText("");
			
			try
			{
				if(cursor != null)					
				{
					int index = cursor.getColumnIndex(search_field);
					if(index >= 0 && cursor.moveToPosition(position))
					{
						holder.resultItem.setText(cursor.getString(index));
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	public Cursor returnCursor()
	{
		return cursor;
	}
}
