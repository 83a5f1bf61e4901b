/*
 * Shows a dialog that lets the user pick one size of a product. The constructor stores the product
 * and price list and builds the view at once, filling a grid with the size names the product
 * returns for that list. Tapping a cell closes the dialog and reports the tapped position to the
 * registered listener. The close button and cancelling dismiss without reporting. The reported
 * index is the cell's place in the iteration order of the map from getSizeValues.
 */
package com.ixvibex.pos.order;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.ProductList;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Select size dialog for sizeable products
 */
public class SelectProductSizeDlg extends Dialog {

    Context context;
    /**
     * Default price list, always overwritten by the constructor argument.
     */
    int listino = Static.listino_frontend;
    ProductList.Product product;

    public SelectProductSizeDlg(Context context, ProductList.Product product, int listino) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.context = context;
        this.product = product;
        this.listino = listino;
        // The view is built during construction, but the listener field is read only at click
        // time, so it can be registered after the constructor returns.
        init();
    }

    public void init() {
        setContentView(R.layout.select_size);
        setCancelable(true);
        FontUtils.setCustomFont(findViewById(R.id.select_size_root));

        ImageButton ibClose = (ImageButton)findViewById(R.id.select_size_close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        GridView gridView = (GridView)findViewById(R.id.select_size_grid);
        gridView.setDrawSelectorOnTop(true);
        gridView.setAdapter(new SizeAdapter(product.getSizeValues(listino)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener gets the 0-based grid position. With no listener registered, a tap
                // only closes the dialog.
                dismiss();
                if (onSizeSelectedListener != null)
                    onSizeSelectedListener.onSizeSelected(i);
            }
        });

        TextView tvName = (TextView)findViewById(R.id.sizeable_product_name);
        tvName.setText(product.name);
    }

    /**
     * Copies the size map into parallel lists so sizes can be looked up by index. LinkedHashMap
     * keeps keySet and values in the same insertion order, so names.get(i) and costs.get(i)
     * describe the same size.
     */
    private class SizeAdapter extends BaseAdapter {

        LinkedHashMap<String, Float> data;
        ArrayList<String> names;
        ArrayList<Float> costs;

        public SizeAdapter(LinkedHashMap<String, Float> data) {
            this.data = data;
            names = new ArrayList<>(data.keySet());
            costs = new ArrayList<>(data.values());
        }

        @Override
        public int getCount() {
            // Uses the map size, which matches both lists because they were copied from the map at
            // construction.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // Inflates a fresh cell on every call without reusing v, and shows only the size name
            // in the light font; the costs are not displayed.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.size_variant_grid_item, null);

            TextView tv = (TextView)view.findViewById(R.id.size_item_name);
            tv.setText(names.get(i));
            tv.setTypeface(FontUtils.light);

            return view;
        }
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(int pos);
    }
    private OnSizeSelectedListener onSizeSelectedListener;
    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        onSizeSelectedListener = listener;
    }
}
