/*
 * Lets the user pick variants for one order line and edits a POSBillItemVariantList loaded from
 * the first comanda id. The three filter buttons choose which variant type (1 or 2) is loaded into
 * a shared VariantList and which edit mode (0, 1 or 2) a tap applies. The search box repopulates
 * the same list with a text filter. Each grid tap goes through variantListener to toggleVariant,
 * which prices the variant from the current price list. It then adds, increments, decrements or
 * drops an entry, and only notifies the adapter, which rebuilds every mark and count from the
 * edited list. The caller reads the result through getVariantList; apply calls cancel() and close
 * calls dismiss().
 */
package com.ixvibex.pos.order;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.POSBillItemVariantList;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.VariantList;

import java.util.ArrayList;

// variant types / modes: 0 = removed, 1 = added, 2 = modified
public class ComandaSelectVariantDlg extends Dialog {

    Context ctx = null;
    long categoryId;
    long productId;

    /**
     * Only the first id is read, to load the line's existing variants, so the list must hold at
     * least one element or the constructor throws.
     */
    ArrayList<Long> comandaIds = null;
    /**
     * Value 3 makes the grid load variants even when the product's showVariants flag is false; no
     * other value changes behaviour in this class.
     */
    int actionId = 0;
    CategoryList.Category categorySelected;
    ProductList.Product productSelected;
    /**
     * Shared with every VariantAdapter built here: the adapter reads rows and ids by position from
     * it, so each repopulate is followed by a new adapter.
     */
    VariantList variants;
    /**
     * Working result edited in place by the dialog; getVariantList hands out this same object.
     */
    POSBillItemVariantList itemVariantList;

    private RecyclerView rvVariant;
    private Button applyVariantsButton;
    private ImageButton selectPlusVariantsButton;
    private ImageButton selectMinusVariantsButton;
    private ImageButton selectModifyVariantsButton;
    private EditText searchView;
    /**
     * Edit mode used by toggleVariant, kept apart from which list is shown: the minus button loads
     * the type 1 list but sets mode 0.
     */
    private int variant_mode = 1;
    /**
     * Sort setting passed to every populate call, replaced in the constructor from the
     * config_ordine_varianti parameter.
     */
    private int orderVariant = 1;
    /**
     * Pending tap counters: toggleVariant increments one and addItemVariant or removeItemVariant
     * consumes it; add is always reset to 0 after use, remove only when an existing entry matched.
     */
    private int add = 0;
    private int remove = 0;
    /**
     * Variant type of the list currently loaded (1 or 2); the search and the refresh after a tap
     * reuse it.
     */
    private int variant_type_selected = 1;

    public ComandaSelectVariantDlg(Context _ctx, ArrayList<Long> _comandaIds, long _categoryId, long _productId, int _actionId) {
        super(_ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        ctx = _ctx;
        categoryId = _categoryId;
        comandaIds = _comandaIds;
        productId = _productId;
        actionId = _actionId;
        productSelected = ProductList.getProductById(productId);
        categorySelected = CategoryList.getCategoryById(categoryId);

        // Not cancelable, so the back key does nothing; the dialog closes only through the close
        // or apply buttons.
        setContentView(R.layout.select_variant);
        setCancelable(false);
        FontUtils.setCustomFont(findViewById(R.id.select_variant_root));

        findViewById(R.id.select_variant_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without running any cancel listener, unlike apply.
                dismiss();
            }
        });

        applyVariantsButton = (Button) findViewById(R.id.select_variant_save);
        applyVariantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs any OnCancelListener the caller registered before dismissing,
                // which lets the caller tell apply apart from close.
                cancel();
            }
        });
        selectPlusVariantsButton = (ImageButton) findViewById(R.id.select_variant_filter_plus);
        selectPlusVariantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is reloaded before the mode changes; plus and minus both load the type
                // 1 list and differ only in mode.
                updateVariantGrid(1);
                setVariantMode(1);
            }
        });
        selectMinusVariantsButton = (ImageButton) findViewById(R.id.select_variant_filter_minus);
        selectMinusVariantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVariantGrid(1);
                setVariantMode(0);
            }
        });
        selectModifyVariantsButton = (ImageButton) findViewById(R.id.select_variant_filter_modify);
        selectModifyVariantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVariantGrid(2);
                setVariantMode(2);
            }
        });

        rvVariant = (RecyclerView) findViewById(R.id.rv_select_variant);
        rvVariant.setHasFixedSize(false);
        rvVariant.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvVariant.addItemDecoration(new SpacesItemDecoration((int) getContext().getResources().getDimension(R.dimen.dialog_item_variant_padding)));

        // Integer.parseInt throws NumberFormatException if the parameter isn't a whole number,
        // which aborts construction.
        orderVariant = Integer.parseInt(Utils.getConfigsParameter("config", "config_ordine_varianti"));
        variants = new VariantList();
        itemVariantList = new POSBillItemVariantList();
        itemVariantList.populate(this.comandaIds.get(0));

        // Prefers the type 1 list and falls back to type 2; if both are empty the mode stays at
        // its default 1, the selected type is left at 2 and the button icons stay as the layout
        // set them.
        if(updateVariantGrid(1) > 0)
            setVariantMode(1);
        else if (updateVariantGrid(2) > 0)
            setVariantMode(2);

        // Attached after the grid is built, so the first filter always finds an adapter and a
        // loaded list.
        initSearch();
    }

    private void initSearch(){
        searchView = (EditText) findViewById(R.id.variante_ricerca);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Each keystroke rebuilds the grid for the current type with the full text typed
                // so far.
                updateFilteredVariantGrid(text);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    int updateFilteredVariantGrid (String filter){
        // Without showVariants and outside action 3 the list isn't repopulated, so the grid shows
        // whatever the VariantList last held.
        if(productSelected.showVariants || actionId == 3){
            variants.populateFilteredProduct(this.productId, this.variant_type_selected, orderVariant, filter);
        }

        VariantAdapter adapter = new VariantAdapter(
                ctx,
                R.layout.pos_variant_grid_item, R.id.pos_item_variant_text, R.id.pos_item_variant_secondary_text, // item layout
                variants,itemVariantList);
        adapter.setOnItemClickListener(this.variantListener);
        rvVariant.setAdapter(adapter);

        // The constructor uses this count to decide which mode to open in.
        return variants.size();
    }

    int updateVariantGrid (int _variant_type_selected){
        return updateVariantGrid(_variant_type_selected, false);
    }

    int updateVariantGrid (int _variant_type_selected, boolean onlyNotify){
        variant_type_selected = _variant_type_selected;

        // Used after a tap: only rebinds rows so marks and counts refresh, keeping the current
        // list and any search filter; it needs an adapter already set, which the constructor's
        // first call provides.
        if(onlyNotify) {
            rvVariant.getAdapter().notifyDataSetChanged();
        }else{
            if(productSelected.showVariants || actionId == 3){
                variants.populateFromProduct(this.productId, _variant_type_selected, orderVariant);
            }

            VariantAdapter adapter = new VariantAdapter(
                    ctx,
                    R.layout.pos_variant_grid_item, R.id.pos_item_variant_text, R.id.pos_item_variant_secondary_text, // item layout
                    variants, itemVariantList);
            adapter.setOnItemClickListener(this.variantListener);
            rvVariant.setAdapter(adapter);
        }
        return variants.size();
    }

    /**
     * Edits the result first and refreshes second, because the adapter derives every mark and
     * count from itemVariantList at bind time.
     */
    private VariantAdapter.OnItemClickListener variantListener = new VariantAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            toggleVariant(position, view);
            updateVariantGrid(variant_type_selected, true);
        }
    };

    public int getNumOfVariants() {
        return (variants != null ? variants.size() : 0);
    }


    /**
     * Applies one tap on the row at position according to variant_mode, updates that row's marker
     * directly and then decides whether the apply button shows; idx is the first entry for this
     * variant id, or -1 when there is none.
     */
    protected void toggleVariant(int position, View v) {
        ImageView markerV = (ImageView)v.findViewById(R.id.selected_variant_marker);
        int idx = itemVariantList.indexOf(variants.getId(position));
        float variant_unitary_cost = 0.0f;

        if(add < 0 && remove < 0 && !Static.Configs.varianti_cumulative) {
            itemVariantList.remove(idx);
            markerV.setVisibility(View.GONE);
        }else{
            // Cost arrays are indexed by price list, and Static.listino_tavoli is 1-based, so list
            // 1 reads index 0.
            float add_var_cost = variants.getCostPlus(position)[Static.listino_tavoli -1];
            // no price in the current list: fall back to the first price list
            if ( add_var_cost == 0.0f && Static.listino_tavoli != 5 )
                add_var_cost = variants.getCostPlus(position)[0];

            variant_unitary_cost = add_var_cost;


            // Removals take the minus cost of the current list, with no fallback to the first
            // list.
            if ( variant_mode == 0 )
                variant_unitary_cost = variants.getCostMinus(position)[Static.listino_tavoli -1 ];

            // Modify mode is a plain on/off toggle with quantity 1 and doesn't touch the counters.
            if ( variant_mode == 2 ) {

                markerV.setImageResource(R.drawable.small_check);
                if(idx == -1) {
                    itemVariantList.addItem(variants.getId(position), variants.getDescription(position), variant_unitary_cost, variant_mode, 1);
                    markerV.setVisibility(View.VISIBLE);
                }else{
                    itemVariantList.remove(idx);
                    markerV.setVisibility(View.GONE);
                }

            }  else if ( variant_mode == 0 ) { //decrease, increment remove counter
                markerV.setImageResource(R.drawable.small_minus);

                // remove is at least 1 here, so removeItemVariant either reduces a matching entry
                // or records a new removal.
                remove++;
                removeItemVariant(idx, variant_unitary_cost, position);

                markerV.setVisibility(View.VISIBLE);

            } else if ( variant_mode == 1 ) {
                markerV.setImageResource(R.drawable.small_plus);

                // A plus tap on a variant currently marked as removed cancels that removal instead
                // of adding: remove goes to 1 and the matching quantity-1 entry is dropped.
                if(itemVariantList.size()>0 && idx != -1 && itemVariantList.getType(idx) == 0) {
                    remove++;
                    removeItemVariant(idx, variant_unitary_cost, position);
                }else {
                    add++;
                    addItemVariant(variant_unitary_cost, position);
                }
            }
        }

        // Apply hides only when the list is empty, no removal is pending and the mode isn't
        // removal; for example, cancelling the only removal with a plus tap empties the list,
        // clears remove and hides the button.
        if(itemVariantList.size() <=0 && remove <=0) {
            if (variant_mode != 0)
                applyVariantsButton.setVisibility(View.GONE);
            else
                applyVariantsButton.setVisibility(View.VISIBLE);
        } else
            applyVariantsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Takes remove units away from the existing entry for this variant, or records a new removal
     * entry when none exists.
     */
    private void removeItemVariant(int idx, float variant_unitary_cost, int position) {
        int cont = 0;
        int quantity = 0;
        int index = 0;
        // Keeps the match count plus the quantity and index of the last entry with this variant
        // id.
        for(int i=0; i<itemVariantList.size(); i++){
            if(variants.getId(position) == itemVariantList.getId(i)){
                cont++;
                quantity = itemVariantList.getQuantity(i);
                index = i;
            }
        }
        if(cont>0) {
            if (remove < quantity) { // quantity greater than the removals
                int tmp = quantity - remove;
                itemVariantList.get(index).setVariantQuantity(tmp);
                // Cost is scaled per unit: quantity 3 costing 4.50 with remove 1 becomes quantity
                // 2 costing 3.00.
                itemVariantList.get(index).setVariantCost( (itemVariantList.get(index).getVariantCost()/quantity) * tmp);
            } else
                itemVariantList.remove(idx);
            // remove is cleared only here, once it has been applied to an existing entry.
            remove = 0;
        } else if (remove >= quantity) {
            itemVariantList.addItem(variants.getId(position), variants.getDescription(position), variant_unitary_cost, variant_mode, 1);
        }
    }

    /**
     * Adds add units of the variant, merging into an existing entry with the same id or creating a
     * new one.
     */
    private void addItemVariant(float variant_unitary_cost, int position) {
        if(itemVariantList.size()==0) {
            itemVariantList.addItem(variants.getId(position), variants.getDescription(position), variant_unitary_cost * add, variant_mode, add);
            add = 0;
        }else {
            int cont = 0;
            int index = 0;
            for(int i=0;i<itemVariantList.size();i++){
                if(variants.getId(position) == itemVariantList.getId(i)){
                    cont++;
                    index = i;
                }
            }
            if(cont>0) {
                // Cost is recomputed from the current unit price times the new quantity rather
                // than summed: quantity 2 plus add 1 at 1.50 gives quantity 3 costing 4.50.
                int qty = add + itemVariantList.get(index).getVariantQuantity();
                itemVariantList.get(index).setVariantQuantity(qty);
                itemVariantList.get(index).setVariantCost(variant_unitary_cost * qty);
            }else
                itemVariantList.addItem(variants.getId(position), variants.getDescription(position), variant_unitary_cost * add, variant_mode, add);
            add = 0;
        }
    }

    /**
     * Every item gets space on the left, right and bottom, so neighbouring columns end up 2*space
     * apart and the outer edges space; with span 2, positions 0 and 1 also get top space and
     * position 2 does not.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            int spanCount = 1;  // 1 is for linearlayoutmanager

            if(parent.getLayoutManager() instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            }

            int childPosition = parent.getChildPosition(view);

            // add top margin only for the first item to avoid double space between items
            if (childPosition == 0 || childPosition < spanCount) // it is either we are on first item
                outRect.top = space;                            // or we are on the first row
        }
    }

    public void showDlg() {
        show();
    }

    /**
     * Stores the mode and shows its button in blue and the other two in white; any other value
     * changes the mode but leaves the icons as they were.
     */
    void setVariantMode(int mode) {
        variant_mode = mode;
        switch (mode) {
            case 1: // added
                selectPlusVariantsButton.setImageResource(R.drawable.add_circle_blue);
                selectMinusVariantsButton.setImageResource(R.drawable.minus_circle_white);
                selectModifyVariantsButton.setImageResource(R.drawable.edit_circle_white);
                break;
            case 0: // removed
                selectPlusVariantsButton.setImageResource(R.drawable.add_circle_white);
                selectMinusVariantsButton.setImageResource(R.drawable.minus_circle_blue);
                selectModifyVariantsButton.setImageResource(R.drawable.edit_circle_white);
                break;
            case 2: // modified
                selectPlusVariantsButton.setImageResource(R.drawable.add_circle_white);
                selectMinusVariantsButton.setImageResource(R.drawable.minus_circle_white);
                selectModifyVariantsButton.setImageResource(R.drawable.edit_circle_blue);
                break;
        }
    }

    /**
     * Renders rows of the shared VariantList and derives each row's count and marker from the item
     * variant list on every bind; it holds references rather than its own lists, so the dialog's
     * edits show after a notify.
     */
    private static class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantViewHolder> {

        private int[] colors;
        private Context ctx;
        private int itemLayout;
        private int textId;
        private int secondaryTextId;
        private POSBillItemVariantList itemVariantList;
        VariantList variants;

        private ArrayList<VariantList.Variant> list;  // references to the elements in the "variants" VariantList (added,removed,modified)

        public VariantAdapter(Context ctx, int layout, int textId, int secondaryTextId, VariantList _variants, POSBillItemVariantList _itemVariantList) {
            this.ctx = ctx;
            this.itemLayout = layout;
            this.textId = textId;
            this.secondaryTextId = secondaryTextId;
            itemVariantList = _itemVariantList;
            variants = _variants;
            list = _variants.vlist;
        }

        @Override
        public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(itemLayout, null);
            VariantViewHolder viewHolder = new VariantViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final VariantViewHolder holder, int position) {

            String name = list.get(position).description;

            holder.variantText.setText(name);

            // With the setting off, the secondary view's visibility isn't set here and keeps its
            // layout value.
            if (Static.Configs.mostra_descrizioni_secondarie) {
                String second_name = list.get(position).secondary_description;
                if (second_name != null && second_name.length() > 0) {
                    holder.tvSecondVariantName.setVisibility(View.VISIBLE);
                    holder.tvSecondVariantName.setText(second_name);
                } else
                    holder.tvSecondVariantName.setVisibility(View.GONE);
            }

            if (list.get(position).type != 2) { // not a modification
                int cont = 0;
                int quantity = 0;
                // Counts entries for this variant id; quantity takes the entry's quantity when
                // above 1, otherwise the number of matches, so one entry of quantity 1 shows +1
                // and one of quantity 3 shows +3.
                for (int i=0; i< itemVariantList.size(); i++){
                    if(variants.getId(position) == itemVariantList.getId(i)){
                        cont++;
                        if(itemVariantList.getQuantity(i) > 1) {
                            quantity = itemVariantList.getQuantity(i);
                        } else {
                            quantity = cont;
                        }
                    }
                }
                if(cont>0) {
                    holder.txtQuantity.setText("+"+quantity);
                } else {
                    holder.txtQuantity.setText("");
                }
            }else{
                holder.txtQuantity.setText("");
            }

            // Reset first because holders are recycled, and a row with no entry must not keep an
            // old marker.
            holder.ivCheck.setVisibility(View.GONE);
            int idx = itemVariantList.indexOf(variants.getId(position));
            if (idx != -1) {
                int quantity = itemVariantList.getQuantity(idx);
                int type = itemVariantList.getType(idx);
                if (type == 2) {
                    holder.ivCheck.setImageResource(R.drawable.small_check);
                } else if (type == 0) {
                    holder.ivCheck.setImageResource(R.drawable.small_minus);
                    // Removal rows replace the +count: quantity 1 shows no number and other
                    // quantities show it without a sign.
                    if(quantity!= 1)
                        holder.txtQuantity.setText(""+quantity);
                    else
                        holder.txtQuantity.setText("");
                } else if (type == 1) {
                    holder.ivCheck.setImageResource(R.drawable.small_plus);
                }
                holder.ivCheck.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Position is read from the holder at click time rather than captured at
                        // bind, so it follows the row if positions shift.
                        mOnItemClickListener.onClick(v, holder.getPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return (list != null ? list.size() : 0);
        }

        public interface OnItemClickListener {
            public void onClick(View view, int position);
        }

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
            this.mOnItemClickListener = mItemClickListener;
        }

        /**
         * Non-static, so it can read the adapter's text view ids.
         */
        class VariantViewHolder extends RecyclerView.ViewHolder {
            TextView variantText;
            TextView tvSecondVariantName;
            LinearLayout rlVariantColor;
            ImageView ivCheck;
            private TextView txtQuantity;

            public VariantViewHolder(View itemView) {
                super(itemView);
                variantText = (TextView) itemView.findViewById(textId);
                tvSecondVariantName = (TextView) itemView.findViewById(secondaryTextId);
                ivCheck = (ImageView) itemView.findViewById(R.id.selected_variant_marker);
                txtQuantity = (TextView) itemView.findViewById(R.id.pos_item_variant_quantity);
            }
        }
    }

    /**
     * Returns the edited list itself, so a caller reading it after apply sees every change made in
     * the dialog.
     */
    public POSBillItemVariantList getVariantList() {
        return itemVariantList;
    }

    public void setHeader(String string) {
        TextView variantItemName = (TextView) findViewById(R.id.variantItemName);
        // The view is looked up on each call.
        variantItemName.setText(string);
    }
}
