package com.ixvibex.pos.order;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import java.util.ArrayList;

public class Comanda extends ActivityWithTableGrid {
	
	DisplayMetrics metrics;
	int phaseId;
	Spinner s3;
	final Comanda my = this;
	Conto currentConto = null;
	boolean dontUpdateList = false;
	
	public class LeftListSave {
		float sum;
		ArrayList<Float> abbuoni;
		float abbuono;
		ComandaStruct cs;
		LeftListSave(float sum, ArrayList<Float> abbuoni, float abbuono, ComandaStruct cs) {
			this.sum = sum;
			this.abbuoni = abbuoni;
			this.abbuono = abbuono;
			this.cs = cs;
		}
	}
	
	
	public class ComandaAdapter extends BaseExpandableListAdapter {
		ComandaStruct cs;
		float sum;
		float sumNotPayed;
		int comandaMode;
		String measures[]; 
		
		ComandaAdapter() {
			cs = new ComandaStruct(my, currentConto);
			measures = my.getResources().getStringArray(R.array.sale_measures);
		}
		
		void calculateBill(boolean addTotal) {
			sum = 0.0f;
			sumNotPayed = 0;
			ComandaPhase comandaPhase = cs.phases.get(0);
			for (int i=0; i<comandaPhase.comandaItem.size(); i++) {
				float cost = comandaPhase.comandaItem.get(i).item.cost; 
				float quantity = comandaPhase.comandaItem.get(i).quantity; 
				if (comandaPhase.comandaItem.get(i).item.saleMeasure > 0) {
					cost = Math.round((comandaPhase.comandaItem.get(i).item.quantitySold*comandaPhase.comandaItem.get(i).item.cost)*100.0f)/100.0f;
				}
				for(int j=0; j<comandaPhase.comandaItem.get(i).item.variant.size(); j++)
					cost += comandaPhase.comandaItem.get(i).item.variant.get(j).cost * quantity;
				sum += cost;
				if(!comandaPhase.comandaItem.get(i).item.payed)
					sumNotPayed += cost;
			}
			// append a total row
			if(addTotal) {
				comandaPhase.comandaItem.add(new ComandaData(0,"",0,0,my.getString(R.string.total), null, sum, 1, -1L, -1L, -1L, false, "", -1, true, false, null, null, 0, "", null, 0, 0, 1.0f, -1, null));
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return cs.get(groupPosition).comandaItem.get(childPosition);
		}


		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		public int getChildrenCount(int groupPosition) {
			return cs.get(groupPosition).comandaItem.size();
		}
		
		public TextView getGroupTextView() {
			double coeff = 4;
			if(metrics.heightPixels > 480)
			    coeff =5;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
		                (int)(((double)metrics.densityDpi)/coeff));
		        TextView textView = new TextView(my);
		        textView.setLayoutParams(lp);
		        // Center the text vertically
		        textView.setGravity(Gravity.CENTER_VERTICAL);
		        // Set the text starting position
		        textView.setPadding((int)(36*metrics.density), 0, 0, 0);
		        return textView;
		    }
		
		public View getComandaView() {
			return getLayoutInflater().inflate(R.layout.comanda_row, null);
		}


		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
				View view, ViewGroup parent) {
			view = getComandaView();
			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			item_name.setTypeface(FontUtils.condensed);
			final int width = metrics.widthPixels - metrics.widthPixels*2/3 - 80 - 30;
			item_name.setWidth(width);
			TextView item_cost = (TextView) view.findViewById(R.id.item_cost);
			item_cost.setTypeface(FontUtils.regular);
			TextView item_quantity = (TextView) view.findViewById(R.id.item_quantity);
			TextView variant_name = (TextView) view.findViewById(R.id.variant_name);
			variant_name.setTypeface(FontUtils.condensed);
			variant_name.setWidth(width);
			TextView variant_cost = (TextView) view.findViewById(R.id.variant_cost);
			variant_cost.setTypeface(FontUtils.light);
			TextView dummy = (TextView) view.findViewById(R.id.dummy);
			
			View table_row_variant = view.findViewById(R.id.table_row_variant);
			View table_row_note = view.findViewById(R.id.table_row_note);
			TextView note_text = (TextView) view.findViewById(R.id.note_text);
			note_text.setTypeface(FontUtils.light);
			String descr;
			float cost;
			int i;
			
			
			ComandaData comandaData = cs.get(groupPosition).comandaItem.get(childPosition);
			
			if(comandaData.item.saleMeasure > 0) {
				descr = comandaData.item.descr+String.format("(%.3f %s)", comandaData.item.quantitySold,measures[comandaData.item.saleMeasure]);
				cost = Math.round((comandaData.item.quantitySold*comandaData.item.unitaryCost * comandaData.quantity)*100.0f)/100.0f;
			}
			else {
				descr = comandaData.item.descr;
				cost = comandaData.item.cost;
			}
			
			item_name.setText(descr);
			
			if (Static.Configs.mostra_descrizioni_secondarie) {
	    		TextView item_name_secondary = (TextView) view.findViewById(R.id.item_secondary_name);
	    		if( comandaData.item.secondaryDescr != null && comandaData.item.secondaryDescr.length() > 0) {
	    			item_name_secondary.setVisibility(View.VISIBLE);
	    			item_name_secondary.setWidth(width);
	    			item_name_secondary.setText(comandaData.item.secondaryDescr);
	    		}
	    		else {
	    			item_name_secondary.setVisibility(View.GONE);
	    		}
	    	}
			
			item_cost.setVisibility(View.VISIBLE);
			if(comandaData.item.type == 14 && comandaData.item.descr.equals("pro capite")) {
				item_cost.setVisibility(View.GONE);
			}
			else if (comandaMode == 0 || comandaMode == 2) {
				item_cost.setText(Utils.formatPrice(cost));
			}
	    	if(comandaData.item.productId != -1) {
				item_quantity.setText(""+comandaData.quantity);
			}
			ImageView ic_list_sent = (ImageView) view.findViewById(R.id.ic_list_sent);
			TextView filler = (TextView) view.findViewById(R.id.filler);
			if(comandaData.item.type == 14 && comandaData.item.descr.equals("pro capite")) {
				ic_list_sent.setVisibility(View.GONE);
			}
			else if (comandaMode == 0) {
				filler.setVisibility(View.VISIBLE);
				if(comandaData.item.sent) {
					ic_list_sent.setVisibility(View.VISIBLE);
				}
			}
			else {
				ic_list_sent.setVisibility(View.GONE);
				filler.setVisibility(View.GONE);
			}
			
			if (comandaMode == 0) {
				if (comandaData.item.note != null && comandaData.item.note.length() > 0) {
					table_row_note.setVisibility(View.VISIBLE);
					note_text.setText(comandaData.item.note);
				} else {
					table_row_note.setVisibility(View.GONE);
				}
			} else {
				table_row_note.setVisibility(View.GONE);
			}
			
			if (comandaMode == 0 || comandaMode == 2) {
				i = comandaData.item.variant.size();
				if (i>0) {
					table_row_variant.setVisibility(View.VISIBLE);
					String descr_s = "", cost_s = "";
					for(int j=0; j<i; j++) {
						String base_descr = "";
						
						if(comandaData.item.variant.get(j).type1 == 1)
						{
							if(comandaData.item.variant.get(j).type2 == 0)
								base_descr += "- ";
							else
								base_descr += "+ ";
						}
						
						cost_s += Utils.formatPrice(comandaData.item.variant.get(j).unitaryCost*comandaData.quantity)+(j<i-1 ? "\n" : "");
						
						if(comandaData.item.variant.get(j).quantity > 1){
							descr_s += base_descr + comandaData.item.variant.get(j).quantity + " " + comandaData.item.variant.get(j).descr;
						}
						else
							descr_s += base_descr + comandaData.item.variant.get(j).descr;
						
						if (Static.Configs.mostra_descrizioni_secondarie) {
							String variant_secDescr = comandaData.item.variant.get(j).second_descr;
							
							if (variant_secDescr != null && variant_secDescr.length() > 0) {
								descr_s += "(" + variant_secDescr + ")";
							}
								
						}
						
						descr_s += (j<i-1 ? "\n" : "");
					}
					variant_name.setText(descr_s);
					variant_cost.setText(cost_s);
				}
				else
					table_row_variant.setVisibility(View.GONE);
			}
			else
				table_row_variant.setVisibility(View.GONE);
			item_name.setBackgroundColor(getResources().getColor(R.color.clear));
			item_name.setTextColor(getResources().getColor(R.color.dark_grey));
			item_cost.setBackgroundColor(getResources().getColor(R.color.clear));
			item_cost.setTextColor(getResources().getColor(R.color.dark_grey));
			item_quantity.setBackgroundColor(getResources().getColor(R.color.clear));
			item_quantity.setTextColor(getResources().getColor(R.color.dark_grey));
			variant_name.setBackgroundColor(getResources().getColor(R.color.clear));
			variant_name.setTextColor(getResources().getColor(R.color.dark_grey));
			variant_cost.setBackgroundColor(getResources().getColor(R.color.clear));
			variant_cost.setTextColor(getResources().getColor(R.color.dark_grey));
			dummy.setBackgroundColor(getResources().getColor(R.color.clear));
			dummy.setTextColor(getResources().getColor(R.color.dark_grey));
			note_text.setBackgroundColor(getResources().getColor(R.color.clear));
			note_text.setTextColor(getResources().getColor(R.color.dark_grey));
			return view;
	    }


		public Object getGroup(int groupPosition) {
			return cs.get(groupPosition);

		}


		public int getGroupCount() {
			return cs.size();
		}


		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		public View getGroupView(int groupPosition, boolean isExpanded, View view,
				ViewGroup parent)   {
	    	TextView textView = getGroupTextView();
	    	ComandaPhase comandaPhase = (ComandaPhase) getGroup(groupPosition);
	        textView.setText(comandaPhase.descr);
	        textView.setTypeface(FontUtils.light);
	        if(phaseId == comandaPhase.index) {
	        	textView.setBackgroundColor(getResources().getColor(R.color.rchred_light));
	        	textView.setTextColor(getResources().getColor(R.color.clear));
	        }
	        else {
	        	textView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
	        	textView.setTextColor(getResources().getColor(R.color.clear));
	        }
			return textView;
	    }
	    
	    public int getGroupPosition(int phaseIndex) {
	    	for(int i=0; i<cs.size(); i++)
	    		if(cs.get(i).index == phaseIndex)
	    			return i;
	    	return -1;
	    }


		public boolean hasStableIds() {
			return true;
		}


		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	boolean payed = false;
	public class LeftViewPage2 extends LinearLayout {
		private ArrayList<Float> abbuoni;

		float abbuono = 0.0f;
		float sum;

		LeftViewPage2(Context context) {
			super(context);
		}
                
        class ComandaLeftAdapter extends ComandaAdapter {        	
        	
        	ComandaLeftAdapter() {
                super();
                comandaMode = 2;
                LeftListSave sales = (LeftListSave) getLastNonConfigurationInstance();
    			if(sales == null) {    				
    				cs.phases.add(new ComandaPhase(comandaMode,my.getString(R.string.partial_bill),0));
    				abbuoni = new ArrayList<Float>(); 
    			}
    			else {
    				this.sum = sales.sum;
    				cs = sales.cs;
    				abbuoni = sales.abbuoni;
    				abbuono = sales.abbuono;
    			}
            }
            
            public void add(ComandaData comandaData) {
            	int i;
            	boolean found = false;
            	for(i=0; i<cs.phases.get(0).comandaItem.size(); i++) {
            		ComandaData cd2 = cs.phases.get(0).comandaItem.get(i);
            		if(cd2.equal(comandaData)) {
            			cd2.setQuantity(cd2.quantity+1);
						// append the id of the merged item
            			cd2.item.comandaIds = cd2.item.comandaIds+","+comandaData.item.comandaId;
            			found = true;
            			break;
            		}
            	}
            	if(!found) {
            		comandaData.item.comandaIds = comandaData.item.comandaId+"";
            		cs.phases.get(0).add(comandaData);
            	}
            }
            
            public void clear() {
                cs.phases.get(0).comandaItem.clear();
                sum = 0;
            }
            

        }

	}

	public class PhaseSelector {
		int selected = 1;
		RVPhaseSelectorAdapter adapter;
		int numPhases = 1;
		AdapterView.OnItemClickListener keyListener;
		
		
		PhaseSelector(RVPhaseSelectorAdapter adapter, int numPhases) {
			selected = 1;
			this.numPhases = numPhases;
			this.adapter = adapter;
			initKeypad();
			showSelection();
		}
		
		void initKeypad() {
			keyListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					setSelected(position+1);
				}
			};
		}
		
		void showSelection() {
			adapter.setSelected(selected);
			adapter.notifyDataSetChanged();
		}
		
		void setSelected(int sel) {
			selected = sel;
			phaseId = sel;
			
			if(dontUpdateList)
    			dontUpdateList = false;
    		else
    			updateList();
    		
			showSelection();
		}
	}
}
