/*
 * Shows a dialog where the user picks one product for each product group of a menu that belongs to
 * an order. The four-argument constructor stores the menu id, menu type and order id, then init
 * builds a numbered ButtonGroup with one button per entry of menu.productGroups, plus a list of
 * candidate products for the pushed group. The group buttons and ProductAdapter share productList
 * and selectedProduct: changing group reloads both, and tapping an unselected row reports the new
 * product and the one it replaces to the OnAddProductListener. The delete button passes the menu
 * id to the OnDeleteMenuListener; the overloaded setOnClickListener methods must set both
 * listeners, or those callbacks are skipped.
 */
package com.ixvibex.pos.order;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.ui.components.ButtonGroup;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.data.ProductList.Product;

import java.util.ArrayList;

public class MenuCompositionDialog extends Dialog {

	private Menu menu;
	private ProductAdapter productAdapter;
    private Context ctx;
    private String idMenu;
    private ListView productListView;
	private TextView voidMarker;
	/**
	 * ProductAdapter holds this same ArrayList, so the group handler clears and refills it in
	 * place; assigning a new list here would leave the adapter drawing the old rows.
	 */
	ArrayList<Product> productList; 
	/**
	 * Products already chosen for this menu in order comandaId; fetched again on every group
	 * change, so choices made through the listener show up.
	 */
	ArrayList<Product> menuProductlist; 
	private OnAddProductListener listener;
	private OnDeleteMenuListener listenerD;
	/**
	 * The entry of menuProductlist that also appears in the current group's list, or null if none
	 * does; when several match, the last one wins. getView reads it to highlight a row, and the
	 * click handler passes it as oldProduct.
	 */
	private Product selectedProduct;	
	private int comandaId;
	private String typeMenu;
    
    public interface OnAddProductListener {
        public abstract void OnAddProduct(Product product, String idMenu, Product oldProduct);
    }
    
    public interface OnDeleteMenuListener {
        public abstract void OnDeleteMenu(String idMenu);
    }

    /**
     * This constructor never calls init, so no layout, buttons or list are set up.
     */
    public MenuCompositionDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	public MenuCompositionDialog(Context ctx,String idMenu2,String typeMenu,int comandaId) {
        super(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	   	this.idMenu = idMenu2; 
	   	this.ctx = ctx; 
	   	this.comandaId = comandaId;
	   	this.typeMenu = typeMenu;
	   	// init reads ctx, idMenu, typeMenu and comandaId, so they must be assigned before this
	   	// call.
	   	init();
	}
    

	private void init() {
        setContentView(R.layout.menu_composition);
        setCancelable(true);
        FontUtils.setCustomFont(findViewById(R.id.menu_composition_root));
        
        findViewById(R.id.menu_composition_close).setOnClickListener(
        	new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			}        	
        );
        
        findViewById(R.id.menu_delete).setOnClickListener(
                	new View.OnClickListener() {
        				public void onClick(View v) {
        					deleteMenu();
        				}
        			}        	
                );
        
        
        voidMarker = (TextView) findViewById(R.id.menu_composition_void);
        productListView = (ListView) findViewById(R.id.product_list);
        
	        // If idMenu is null or empty, or no menu is found for typeMenu, only the close and
	        // delete buttons work and productAdapter stays null.
	        if( idMenu != null && !idMenu.equals("")) {
		        menu = Menu.getMenuById(typeMenu);
	        	if( menu != null ) {
	        		
	    			menuProductlist = Menu.getMenuProductList(comandaId ,idMenu);
	    			productList = Menu.getProductList(typeMenu, 0);
	    				        		
					// Labels are 1-based and values are 0-based: with three product groups the
					// labels are "1","2","3" and the values passed with them are 0,1,2.
					String[] str = new String [menu.productGroups.length];
					for(int i=1; i<str.length+1; i++)
						str[i-1]=""+i;
					
					Integer[] Ints = new Integer[menu.productGroups.length];
					for(int i=0; i<Ints.length; i++)
						Ints[i]=i;

					Integer[] drws = new Integer[menu.productGroups.length];
					for(int i=0; i<drws.length; i++)
						drws[i]=R.drawable.doc_white;
					
					ButtonGroup bg = (ButtonGroup)findViewById(R.id.menu_composition_phases);
					bg.setVisibility(View.VISIBLE);
					bg.clearButtons();
					bg.addButtons(str,drws,Ints);
					// Group 0 is pushed to match the list loaded above with
					// Menu.getProductList(typeMenu, 0).
					bg.setPushedButtonIndex(0);
					
	                productAdapter = new ProductAdapter(ctx, R.layout.menu_composition_list_item, R.id.menu_item_text, productList);
	                productListView.setAdapter(productAdapter);
	                
	    			selectedProduct = null;
	                // contains depends on Product.equals, so a chosen product matches a list entry
	                // by equality, not by identity.
	                for(Product p : menuProductlist) {
	                	if(productList.contains(p)) {
	                		selectedProduct=p;
	                	}
	                }
					
					bg.setOnClickListener(new ButtonGroup.OnClickListenerGroupButton(){
						public void onClick(int index) {
							productList.clear();
							menuProductlist = Menu.getMenuProductList(comandaId ,idMenu);
							productList.addAll(Menu.getProductList(typeMenu, index));
			    			selectedProduct = null;
			                for(Product p : menuProductlist) {
			                	if(productList.contains(p)) {
			                		selectedProduct=p;
			                	}
			                }
			                // Redraws the rows so getView applies the highlight for the new
			                // selectedProduct of this group.
			                productAdapter.notifyDataSetChanged();
						};
					});
					
	        	}
	        }
	}
	
    /**
     * Does nothing when the menu id is empty or no delete listener is set; the dialog is not
     * dismissed here in either case.
     */
    private void deleteMenu() {
    	if(idMenu!=null && !idMenu.equals("")) {
            if (listenerD != null)
            	listenerD.OnDeleteMenu(idMenu);
    	}
    }
	
    public class ProductAdapter extends ArrayAdapter<Product> {

        private ArrayList<Product> list;
        private LayoutInflater vi;
        private int textViewResourceId;
        private int item_layout;
    	private View oldSelectedContainer;

        public ProductAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ProductAdapter(Context context, int item_layout, int textViewResourceId, ArrayList<Product> list) {
            super(context, item_layout, textViewResourceId, list);
            vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.textViewResourceId = textViewResourceId;
            this.item_layout = item_layout;
            this.list = list;
            // The empty marker is set only here, from the size of the list at construction.
            if(list.size() != 0) {
            	voidMarker.setVisibility(View.GONE);
            } else {
            	voidMarker.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Product product = list.get(position);
            // Every call inflates a new row and ignores convertView, so each row gets its own
            // container and a click listener bound to that position's product.
            View v = vi.inflate(item_layout, null);
            v.setTag(product);
            TextView textView = (TextView) v.findViewById(R.id.menu_item_text);
            textView.setText(product.name);
            textView.setTypeface(FontUtils.light);
            
            final View container = v.findViewById(R.id.menu_item_container);
            
            // The selected row turns green and gets no click listener, so tapping it again reports
            // nothing. Its container is saved so that the next selection can clear its colour.
            if(selectedProduct != null && selectedProduct.equals(product)) {
				oldSelectedContainer = container;
                container.setBackgroundColor(ctx.getResources().getColor(R.color.pc_green));            	
            } else {

                v.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    	            	container.setBackgroundColor(ctx.getResources().getColor(R.color.pc_green));
    	            	// The old highlight is cleared at once; notifyDataSetChanged below then
    	            	// redraws every row from selectedProduct.
    	            	if (selectedProduct != null && oldSelectedContainer != null) {
    	            		oldSelectedContainer.setBackgroundColor((ctx.getResources().getColor(android.R.color.transparent)));
        				}
    	                // The listener runs before selectedProduct is overwritten, so oldProduct
    	                // is the product being replaced, or null when this group had no choice
    	                // yet.
    	                if (listener != null)
    	                	listener.OnAddProduct(product,idMenu,selectedProduct);
    	                selectedProduct = product;
        				notifyDataSetChanged();
    					
    				}
    			});
            }
            
            return v;
        }
    }
    
    /**
     * The two overloads differ only in listener type, so each call sets just its own field.
     */
    public void setOnClickListener(OnAddProductListener listener) {
        this.listener = listener;
    }

    public void setOnClickListener(OnDeleteMenuListener listener) {
        this.listenerD = listener;
    }

}
