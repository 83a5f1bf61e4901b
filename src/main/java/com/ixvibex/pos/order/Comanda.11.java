package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.KBDInputParser;
import com.ixvibex.pos.ui.colors.ColorUtil;
import com.ixvibex.pos.ui.colors.Colors;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.ui.components.PosGrid;
import com.ixvibex.pos.ui.components.PosList;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import java.util.ArrayList;
import java.util.UUID;

public class Comanda extends ActivityWithTableGrid {
	private TextView pluInputStringView;
	int mode = 0;
	String inputString = "";
	KBDInputParser kBDInputParser = new KBDInputParser();

	public class LeftViewPage1 extends LinearLayout {
		Context ctx;

		private boolean doLogListinoChanged = false;

        public class ListinoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                LeftViewPage1.this.setListino(pos + 1);
                doLogListinoChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        }

        ProductList products = null;
		CategoryList categories = null;
		PosGrid productGridView;

		private ArrayList<Menu> chosenMenuList;

		private PosGrid menuGridView;

		class MenuAdapter extends ArrayAdapter<Menu> {
			public ArrayList<Menu> list;
			LayoutInflater li;
			public int layout;

			class ViewHolder {
				TextView deptName;
				TextView deptIndex;
				TextView deptVat;
				ImageView deptIcon;
			}

			private MenuAdapter(Context context, int layout,
								int textResourceId, ArrayList<Menu> list) {
				super(context, layout, textResourceId, list);
				li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.list = list;
				this.layout = layout;
			}

			@Override
			public View getView(final int position, View convertView,
								ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = li.inflate(layout, null);
					holder = new ViewHolder();
					holder.deptName = (TextView) convertView.findViewById(R.id.item_dept_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.deptName.setText(list.get(position).menuName);

				PosButton b = (PosButton) convertView
						.findViewById(R.id.list_btn);

				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Menu item = list.get(position);
						// aggiunge una copia del menu a quelli scelti
						if (item.productGroups != null && item.productGroups.length != 0) {
							Menu clonedItem = new Menu();
							clonedItem.id = UUID.randomUUID().toString();
							clonedItem.menuId = item.menuId;
                            clonedItem.productGroups = item.productGroups;
                            clonedItem.optionalGroups = item.optionalGroups;
							clonedItem.menuName = item.menuName;
							chosenMenuList.add(clonedItem);
							MenuGridAdapter adapter = (MenuGridAdapter) menuGridView.getAdapter();
							adapter.list = chosenMenuList;
							adapter.notifyDataSetChanged();
						}
					}
				});

				return convertView;
			}
		}

		private class CategoryAdapter extends ArrayAdapter<CategoryList.Category> {
			private ArrayList<CategoryList.Category> list;
			LayoutInflater vi;
			PosList listView;
			int textResourceId;
			float fontSize = 0;
			private int item_layout;

			void setList(ArrayList<CategoryList.Category> list) {
				this.list = list;
				this.clear();
				for (CategoryList.Category item : list) {
					this.add(item);
				}
			}

			public CategoryAdapter(Context context, int layout,
								   int textResourceId, ArrayList<CategoryList.Category> list,
								   PosList listView) {
				super(context, layout, textResourceId, list);
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.textResourceId = textResourceId;
				this.item_layout = layout;
				this.list = list;
				this.listView = listView;
			}

			public int getCategoryPosition(int id) {
				int pos = 0;
				for (CategoryList.Category item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public View getView(final int position, View convertView,
								ViewGroup parent) {
				CategoryList.Category item = list.get(position);

				View v = vi.inflate(item_layout, null);
				v.setTag(item);

				FrameLayout container = (FrameLayout) v.findViewById(R.id.item_dept_container);

				String name = item.name;
				TextView nameView = (TextView) v.findViewById(R.id.item_dept_text);
				nameView.setText(name);
				nameView.setTypeface(FontUtils.light);
				if (fontSize > 0)
					nameView.setTextSize(fontSize);

				if (categories.hasDescendents(item.id)) {
					ImageView arrow = (ImageView) v.findViewById(R.id.item_category_arrow);
					if (arrow != null)
						arrow.setVisibility(View.VISIBLE);
				}

				// mostra/nasconde descrizione secondaria
				TextView secondaryNameView = (TextView) v.findViewById(R.id.item_dept_secondary_text);
				String secName = item.secondary_name;

				if (Static.Configs.mostra_descrizioni_secondarie) {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.category_list_height_double_desc));
					secondaryNameView.setVisibility(View.VISIBLE);
					if ((secondaryNameView != null)
							&& (secName != null)
							&& (secName.length() > 0)) {
						secondaryNameView.setText(secName);
						secondaryNameView.setTypeface(FontUtils.light);
						if (fontSize > 0)
							secondaryNameView.setTextSize(fontSize - 2);
					} else
						secondaryNameView.setVisibility(View.GONE);
				} else {
					if (secondaryNameView != null) {
						container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.category_list_height));
						secondaryNameView.setVisibility(View.GONE);
					}
				}

				// add click listener to the button
				PosButton b = (PosButton) v.findViewById(R.id.list_btn);
				b.setId(position);
				b.setTag(item);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listView.onItemClickListener != null)
							listView.onItemClickListener.onItemClick(listView, v, v.getId(), 0);
					}
				});

				return v;
			}
		}

		@SuppressWarnings("rawtypes")
		public class ProductAdapter extends ArrayAdapter<ProductList.Product> {
			private Bitmap[] bitmaps = null;
			private LayoutInflater vi;
			ArrayList<ProductList.Product> list;

			int layoutResourceId;
			int textResourceId;
            int secondaryTextResourceId;
            int imgResourceId;

			int[] color;

			View view; // container passed to the buttons for the selector drawn on top

			long category;

			void setView(View v) {
				view = v;
			}

			class ViewHolder {
				TextView name;
                TextView secondaryName;
				PosButton btn;
				ImageView icon;
				TextView price;
				View nameContainer;
			}

			@SuppressWarnings("unchecked")
			public ProductAdapter(Context context, int layoutResourceId,
					int textResourceId, int secondaryTextResourceId, int imgResourceId, ArrayList<ProductList.Product> products, long category) {

				super(context, layoutResourceId, textResourceId, products);

				this.layoutResourceId = layoutResourceId;
				this.textResourceId = textResourceId;
                this.secondaryTextResourceId = secondaryTextResourceId;
                this.imgResourceId = imgResourceId;
				this.list = products;
				this.category = category;
				bitmaps = new Bitmap[products.size()];
				for (int i = 0; i < bitmaps.length; i++) {
					bitmaps[i] = null;
				}
				vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				color = (new Colors(context)).getColorArray();
			}

			public int getProductPosition(long id) {
				int pos = 0;
				for (ProductList.Product item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public ProductList.Product getProduct(long id) {
				for (ProductList.Product item : list) {
					if (item.id == id)
						return item;
				}
				return null;

			}

			public View getView(final int position, View convertView,
					ViewGroup parent) {

				ViewHolder holder;
				if (convertView == null) {
					convertView = vi.inflate(layoutResourceId, null);

					holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(textResourceId);
                    holder.secondaryName = (TextView) convertView
							.findViewById(secondaryTextResourceId);
					holder.nameContainer = (View)convertView
							.findViewById(R.id.grid_item_container);
					holder.btn = (PosButton) convertView
							.findViewById(R.id.grid_btn);
					holder.btn.setContainer(view);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final ProductList.Product item = list.get(position);
				long pId = products.getId(position);
				String name, secName;
				name = "";
				secName = "";
				if(pId > 0) {
					name = products.getName(position);
					secName = products.getSecondaryName(position);
				}

				holder.name.setText(name);
				TextView pName = (TextView) convertView
						.findViewById(textResourceId);
				pName.setTypeface(FontUtils.light);
				holder.name.setTypeface(FontUtils.light);
                if (Static.Configs.mostra_descrizioni_secondarie) {
                    holder.nameContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height_double_descr));
                    holder.secondaryName.setText(secName);
                    TextView pDescription = (TextView) convertView
                            .findViewById(secondaryTextResourceId);
                    pDescription.setTypeface(FontUtils.light);
                    holder.secondaryName.setTypeface(FontUtils.light);
                    convertView.findViewById(secondaryTextResourceId).setVisibility(View.VISIBLE);
                } else {
                    holder.nameContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height));
                    convertView.findViewById(secondaryTextResourceId).setVisibility(View.GONE);
                }
				convertView.measure(0, 0);

				// nasconde l'icona del prodotto
                if(holder.icon!=null)
				    holder.icon.setVisibility(View.GONE);

				// Set the selected item.
				if (productGridView.isItemChecked(position)) {
					holder.nameContainer
							.setBackgroundResource(R.drawable.pos_product_item_selected);
				}
				else
					holder.nameContainer
							.setBackgroundResource(R.drawable.grid_item_shape_no_image);

				// colori
				if (Static.Configs.mostra_colori_prodotti) {
					if (list.get(position).color > 0 && list.get(position).color < color.length) {
						holder.nameContainer.getBackground().mutate().setColorFilter(color[list.get(position).color], PorterDuff.Mode.MULTIPLY);
						if (ColorUtil.isColorDark(color[list.get(position).color]))
							holder.name.setTextColor(Color.WHITE);
						else
							holder.name.setTextColor(Color.BLACK);
					} else {
						holder.nameContainer.getBackground().mutate().setColorFilter(color[list.get(position).color], PorterDuff.Mode.MULTIPLY);
						holder.nameContainer.setPadding(0, 0, 0, 0);
						holder.name.setTextColor(Color.BLACK);
					}
				}
				holder.btn.setId(position);
				holder.btn.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// apri popup com. opzioni
						showProductOptions(products.plist.get(position), v);
						return true;
					}
				});
				holder.btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						productGridView.setDrawSelectorOnTop(true);
						if (Static.Configs.demo &&
								(Static.Configs.demoLimit > 0) &&
								(products.getPriceForDefaultSizeConsideringHappyHour(position, Static.listino_tavoli) > Static.Configs.demoLimit)) {
							Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_demo));
						} else {
							StringBuffer additionalInfo = new StringBuffer();
							float price = products.getDefaultSizePriceConsideringHappyHour(position, Static.listino_tavoli, additionalInfo);
							ProductList.Product productSelected = products.plist.get(position);
							orderProductSelected(additionalInfo, price, productSelected);
						}
					}
				});
				holder.btn.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// apri popup com. opzioni
						showProductOptions(products.plist.get(position), v);
						return true;
					}
				});

				return convertView;
			}

			public void refresh(ProductList list) {
				this.list = list.plist;
				notifyDataSetChanged();
			}
			private void orderProductSelected(StringBuffer additionalInfo, float price, ProductList.Product productSelected) {
				int sizequantity = productSelected.getSizeQuantityIfExist();
				// parse string
				Comanda.this.kBDInputParser.init();
				if (pluInputStringView == null)
					pluInputStringView = (TextView) findViewById(R.id.plu_selection_partial_input);

				Comanda.this.kBDInputParser.inputString = pluInputStringView.getText().toString();

				Comanda.this.kBDInputParser.parseKbdInput();

                int qty = 1;
				if (Comanda.this.kBDInputParser.multiply)
					qty = Comanda.this.kBDInputParser.n;
				if (mode == 2 && Comanda.this.kBDInputParser.hasAmount) {
					try {
						price = (float) Comanda.this.kBDInputParser.amount;
					} catch (Exception e) {
					}
					orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
				} else if ((productSelected == null) ||
						(productSelected.saleMeasure == 0 &&
								productSelected.showSizes)) {
					if (sizequantity > 0) {
						ProductList.Product p = ProductList.getProductById(productSelected.id);
						chooseItemSize(p, qty);
					} else {
						orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
					}
				} else {
					orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
				}

				clearOrderValues();
			}
		} // Adapter per prodotti

		private class CategoryGridAdapter extends ArrayAdapter<CategoryList.Category> {
			private ArrayList<CategoryList.Category> list;
			LayoutInflater vi;
			PosGrid gridView;
			int textResourceId;
			float fontSize = 0;
			private int item_layout;

			void setList(ArrayList<CategoryList.Category> list) {
				this.list = list;
				this.clear();
				for (CategoryList.Category item : list) {
					this.add(item);
				}
			}

			public CategoryGridAdapter(Context context, int layout,
									   int textResourceId, ArrayList<CategoryList.Category> list,
									   PosGrid gridView) {
				super(context, layout, textResourceId, list);
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.textResourceId = textResourceId;
				this.item_layout = layout;
				this.list = list;
				this.gridView = gridView;
			}

			public int getCategoryPosition(int id) {
				int pos = 0;
				for (CategoryList.Category item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public View getView(final int position, View convertView,
								ViewGroup parent) {
				CategoryList.Category item = list.get(position);

				View v = vi.inflate(item_layout, null);
				v.setTag(item);

				FrameLayout container = (FrameLayout) v.findViewById(R.id.grid_item_category_container);

				String name = item.name;
				TextView nameView = (TextView) v.findViewById(textResourceId);
				nameView.setText(name);
				nameView.setTypeface(FontUtils.light);
				if (fontSize > 0)
					nameView.setTextSize(fontSize);

				// mostra/nasconde descrizione secondaria
				TextView secondaryNameView = (TextView) v.findViewById(R.id.item_dept_secondary_text);
				String secName = item.secondary_name;
				if (Static.Configs.mostra_descrizioni_secondarie) {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height_double_descr));
					secondaryNameView.setVisibility(View.VISIBLE);
					if ((secondaryNameView != null)
							&& (secName != null)
							&& (secName.length() > 0)) {
						secondaryNameView.setText(secName);
						secondaryNameView.setTypeface(FontUtils.light);
						if (fontSize > 0)
							secondaryNameView.setTextSize(fontSize - 2);
					} else
						secondaryNameView.setVisibility(View.GONE);
				} else {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height));
					secondaryNameView.setVisibility(View.GONE);
				}

				// add click listener to the button
				PosButton b = (PosButton) v.findViewById(R.id.grid_btn);
				b.setId(position);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (gridView.onItemClickListener != null)
							gridView.onItemClickListener.onItemClick(gridView, v, view.getId(), 0);
					}
				});
				b.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if (gridView.onItemLongClickListener != null)
							return gridView.onItemLongClickListener.onItemLongClick(gridView, gridView.getChildAt(view.getId()), view.getId(), 0);
						return false;
					}
				});

				return v;
			}

		}

	}

	public class LeftViewPage2 extends LinearLayout {
		Context ctx;
		TableRow headerRow;
		TextView header, header1;

		View dividiSep;

		Button restoBtn, closeCountBtn, pagaContoBtn, incassaBtn, precontoBtn, cambiaTavoloBtn, dividiBtn, proCapiteBtn, resetIncassoBtn;

		ImageButton abbuonoTotaleBtn;
		ImageButton abbuonoProCapiteBtn;
		ImageButton dividiPiu;
		ImageButton dividiMeno;
		TextView totaleLabel, contoTotale, proCapiteLabel, sumLabel, contoAbbuono, percentAbbuono, contoServiceCharge, percentServiceCharge, divisionLabel, divider;
		TableRow totaleSep;

		ComandaLeftAdapter adapter;
		ExpandableListView partList;

		int dividerValue = 1,
                dividerMin = 1,
                dividerMax = 100,
                countMode = 1;

		float sum, abbuono = 0, serviceCharge = 0, sumTotal;
		private ArrayList<Float> abbuoni;
		View rowTotale, rowAbbuono, rowServiceCharge;

		AlertDialog alertDialog;
		boolean payed = false;
        private final View abbuonoDeleteButton;

    }
}
