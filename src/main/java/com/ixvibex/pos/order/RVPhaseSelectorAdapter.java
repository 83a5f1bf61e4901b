/*
 * Renders a list of numbered phase markers, one row per element of the backing list. The row whose
 * number equals the selected phase is drawn red and every other row gray. Phase numbers are
 * 1-based, and setSelected only stores the new number; rows change when the list redraws.
 */
package com.ixvibex.pos.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;

import java.util.ArrayList;

public class RVPhaseSelectorAdapter extends ArrayAdapter<RVPhaseSelectorAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private int numPhases;
    /**
     * 1-based phase number that getView highlights; it starts on the first phase.
     */
    private int selected = 1;

    class ViewHolder {
        TextView myTextView;
    }

    RVPhaseSelectorAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        numPhases = numPhases;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; the holder cached in the
            // view tag avoids repeating findViewById on reuse.
            convertView = mInflater.inflate(R.layout.phase_list_comanda_item, null);
            holder = new ViewHolder();
            holder.myTextView = (TextView)convertView.findViewById(R.id.phase_marker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Converts the 0-based position to the shown phase number, e.g. position 2 shows "3" and
        // is red only when selected is 3.
        int i = position + 1;
        holder.myTextView.setText("" + i);
        if(i == selected)
            holder.myTextView.setBackgroundResource(R.drawable.btn_circle_red);
        else
            holder.myTextView.setBackgroundResource(R.drawable.btn_circle_gray);

        return convertView;
    }

    /**
     * Visible rows keep their old colours until the adapter redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
