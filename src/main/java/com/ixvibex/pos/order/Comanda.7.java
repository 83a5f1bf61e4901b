package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.POSBillItemVariantList;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.ProductList;
import java.util.ArrayList;

public class Comanda extends ActivityWithTableGrid {
	
	int phaseId;
	SQLiteDatabase dataBase = null;
	Conto currentConto = null;
	int operatorId = 0;
	boolean itemRemoved = false;
	boolean itemInserted = false;
	boolean itemChanged = false;
	   
	
	public class ListViewPage extends LinearLayout{
		
		Context ctx;
	
		void setPrice(final ComandaData item, final float newPrice) {
			item.item.unitaryCost = newPrice;
			ContentValues cv = new ContentValues();
			cv.put("comanda_cost", item.item.unitaryCost);
			Static.updateDB("comanda",cv,"_id in ("+item.item.comandaIds+")");
			itemChanged = true;
		}
		
		void setSize(final ComandaData item, final String sizeName, final float newPrice) {
			ContentValues cv = new ContentValues();
			cv.put("comanda_descr", item.item.descr + " " + sizeName);
			cv.put("comanda_cost", newPrice);

			Static.updateDB("comanda", cv, "_id in (" + item.item.comandaIds.replaceAll(",$", "") + ")");
			itemChanged = true;
			updateList(false);
		}
		
		void setMeasureQuantity(final ComandaData item, final float newQuantitySold) {
			item.item.quantitySold = newQuantitySold;
			ContentValues cv = new ContentValues();
			cv.put("comanda_fractional_sale", item.item.quantitySold + "|" + item.item.saleMeasure);
			Static.updateDB("comanda", cv, "_id in (" + item.item.comandaIds.replaceAll(",$", "") + ")");
			itemChanged = true;
		}
		
		/** Sets the fractional sale of the given comanda ids */
		void setMeasureQuantity(final ArrayList<Long> idlist, final int unitOfMeasure, final float measureQuantity) {
			ContentValues cv = new ContentValues();
			cv.put("comanda_fractional_sale", measureQuantity + "|" + unitOfMeasure);
			String ids = "";
			for (int i=0; i<idlist.size(); i++){
				if (i>0)
					ids += ",";
				ids += String.valueOf(idlist.get(i));
			}
			Static.updateDB("comanda", cv, "_id in (" + ids + ")");
			itemChanged = true;
		}
		
		void setNote(final ComandaData item) {
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.set_note_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.note_one),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setNote(item, false);
										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.note_group),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setNote(item, true);
										dialog.cancel();
									}
								})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog altert = builder.create();
				altert.show();
			}
			else
				setNote(item, false);
		}
		
		void setNote(final ComandaData item, final boolean changeAll) {
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
			dialog.setContentView(R.layout.comanda_note);
			dialog.setCancelable(true);

			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			final String notes[] = populateNotes();

			final AutoCompleteTextView noteText = (AutoCompleteTextView) dialog
					.findViewById(R.id.note_text);
			noteText.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, notes));
			noteText.setThreshold(1);
			Button noteOk = (Button) dialog.findViewById(R.id.note_ok);
			Button noteAnnul = (Button) dialog.findViewById(R.id.note_annul);
			Button noteDelete = (Button) dialog.findViewById(R.id.note_delete);
			TextView noteHeader = (TextView) dialog.findViewById(R.id.note_header);
			noteHeader.setText(item.item.descr);
			noteText.setText(item.item.note);
			noteText.setTypeface(FontUtils.condensed);
			if (item.item.note != null)
				noteText.setSelection(item.item.note.length());

			noteOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String note = noteText.getEditableText().toString();
					ContentValues cv = new ContentValues();
					cv.put("comanda_note", noteText.getText().toString());
					itemChanged = true;

					// insert note to list of notes
					boolean exist = false;
					for (int c = 0; c < notes.length; c++)
						if (notes[c].equals(note)) exist = true;

					if (!exist) {
						ContentValues note_cv = new ContentValues();
						note_cv.put("note_text", note);
						Static.dataBase.insertOrThrow("note", null, note_cv);
					}
					if (changeAll)
						Static.updateDB("comanda", cv, "_id in ("+item.item.comandaIds+")");
					else
						Static.updateDB("comanda", cv, "_id = " + item.item.comandaId);
					dialog.cancel();
					updateList(false);
				}
			});
			if (noteAnnul != null)
				noteAnnul.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			noteDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ContentValues cv = new ContentValues();
					cv.put("comanda_note", "");
					itemChanged = true;
					if (changeAll)
						Static.updateDB("comanda", cv, "_id in ("+item.item.comandaIds+")");
					else
						Static.updateDB("comanda", cv, "_id = " + item.item.comandaId);
					dialog.cancel();
					updateList(false);
				}
			});

			dialog.show();
		}

		public String[] populateNotes() {
			ArrayList<String> notesTemp = new ArrayList<String>();
			Cursor notes = Static.dataBase.rawQuery("select note_text from note", null);
			while (notes.moveToNext()) {
				notesTemp.add(notes.getString(notes.getColumnIndex("note_text")));
			}
			notes.close();
			return notesTemp.toArray(new String[] {});
		}
		
		void setQuantity(final ComandaData item, final int quantity) {
			if (item.quantity == quantity)
				return;
			if (item.quantity > quantity) {
				//decrease quantity of item
				int q = item.quantity - quantity;
				String ids[] = item.item.comandaIds.split(",");
				if (q > ids.length)
					q = ids.length;
				deleteComandaItem(item, q, item.item.sent ? 2 : 1, 1, "");
			}
			else {
				//increase quantity of item
				int q = quantity - item.quantity;
				ContentValues cv = new ContentValues();
				try {
					dataBase.beginTransaction();
					for (int i=0; i<q; i++) {
						cv.put("comanda_product", item.item.productId);
						cv.put("comanda_category", item.item.categoryId);
						cv.put("comanda_payed", 0);
						cv.put("comanda_sent", 0);
						cv.put("comanda_conto", currentConto.contoId);
						cv.put("comanda_phase", item.item.phaseId);
						if (item.item.descr != null)
							cv.put("comanda_descr", item.item.descr);
						cv.put("comanda_progressivo", item.item.progressivo);
						if (item.item.progressivo_text != null)
							cv.put("comanda_progressivo_text", item.item.progressivo_text);
						cv.put("comanda_cost", item.item.unitaryCost);
						cv.put("comanda_note", item.item.note);
						cv.put("comanda_transfer_table", 0);
						cv.put("comanda_type", item.item.type);
						cv.put("comanda_operator",operatorId);
						cv.put("comanda_fractional_sale", item.item.quantitySold + "|" + item.item.saleMeasure);
						cv.put("comanda_size_id", item.item.size);
	
						dataBase.insertOrThrow("comanda", null, cv);
						itemInserted = true;
						if (item.item.variant.size() > 0) {							
							Cursor rowId = dataBase.rawQuery("select last_insert_rowid();",null);
							rowId.moveToFirst();
							int idcomanda = rowId.getInt(0);
							rowId.close();
							cv.clear();
							for (int j=0; j<item.item.variant.size(); j++) {
								cv.put("comanda_variant_comanda", idcomanda);
								cv.put("comanda_variant_variant", item.item.variant.get(j).variantId);
								cv.put("comanda_variant_type", item.item.variant.get(j).type2);
								cv.put("comanda_variant_cost", item.item.variant.get(j).unitaryCost);
								cv.put("comanda_variant_quantity", item.item.variant.get(j).quantity);
								dataBase.insertOrThrow("comanda_variant", null, cv);
								itemInserted = true;
								cv.clear();
							}
						}
						cv.clear();
						// items of type 14 change the number of persons of the bill
						if (item.item.type == 14)
							updateContoNPersone();
					}
					dataBase.setTransactionSuccessful();
				} finally {
					dataBase.endTransaction();
				}
			}
		}

		void removeVariant(final long comandaId) {
			try {
				dataBase.beginTransaction();
				dataBase.execSQL("DELETE FROM comanda_variant WHERE comanda_variant_comanda = " + comandaId + ";");
				itemRemoved = true;
				dataBase.setTransactionSuccessful();
			}
			finally {
				dataBase.endTransaction();
			}
		}
		
		void removeVariants(String comandaIds) {
			String ids[] = comandaIds.split(",");
			for (int i=0; i<ids.length; i++)
				removeVariant(Integer.parseInt(ids[i]));
		}
		
		void removeVariant(final ComandaData item) {
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.remove_variant_from_group))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.remove_one), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeVariant(item.item.comandaId);
						updateList(false);
						dialog.cancel();
					}})
					.setNegativeButton(getString(R.string.remove_group), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeVariants(item.item.comandaIds);
						updateList(false);
						dialog.cancel();
					}})
					.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}});
				AlertDialog altert = builder.create();
				altert.show();
			}
			else
				removeVariant(item.item.comandaId);
			updateList(false);			
		}

		void setVariant(final ArrayList<Long> comandaIds, long variantId, int variantType, float variantCost, int variantQty) {
			try {
				dataBase.beginTransaction();
				ContentValues cv = new ContentValues();
				for (int i = 0; i < comandaIds.size(); i++) {
					cv.put("comanda_variant_comanda", comandaIds.get(i));
					cv.put("comanda_variant_variant", variantId);
					cv.put("comanda_variant_type", variantType);
					cv.put("comanda_variant_cost", variantCost);
					cv.put("comanda_variant_quantity", variantQty);
					dataBase.insertOrThrow("comanda_variant", null, cv);
					itemInserted = true;
					cv.clear();
				}
				dataBase.setTransactionSuccessful();
			}
			finally {
				dataBase.endTransaction();
			}
		}
		
		Cursor getVariant(long productId, int type, final int action) {
			String columns = "variant_name AS VARNAME";
			// type 1 variants are prefixed with '-' on action 0, '+' otherwise
			if (type == 1) {
				if (action == 0)
					columns = "'- '|| variant_name AS VARNAME";
				else
					columns = "'+ '|| variant_name AS VARNAME";
			}
			String order = "variant_name";
			if (Integer.parseInt(Utils.getConfigsParameter("config", "config_ordine_varianti")) == 1)
				order = "variant._id";

			return dataBase
					.query("variant , var_prod", new String[] { "variant._id",
							columns, "variant_color",
							"variant_cost_plus1", "variant_cost_plus2",
							"variant_cost_plus3", "variant_cost_plus4",
							"variant_cost_minus1", "variant_cost_minus2",
							"variant_cost_minus3", "variant_cost_minus4" },
							"variant._id = var_prod_var AND var_prod_prod = "
									+ productId + " AND variant_type = " + type,
							null, null, null, order);
		}
		
		Cursor getVariant(final ComandaData item, int type, final int action) {
			return getVariant(item.item.productId, type, action);
		}

		public void applyVariants(ArrayList<Long> comandaIds, POSBillItemVariantList variantList) {
			String tmp = "";
			for (int i = 0; i < comandaIds.size(); i++) {
				if (i > 0)
					tmp += ",";
				tmp += String.valueOf(comandaIds.get(i));
			}

			Static.deleteDBEntry("comanda_variant", "comanda_variant_comanda in (" + tmp + ")");
			for (int i = 0; i < variantList.size(); i++) {
				setVariant(comandaIds, variantList.getId(i), variantList.getType(i), variantList.getAbsoluteCost(i), variantList.getQuantity(i));
			}
			updateList(false);
		}
		
		void setVariant(String headerText, final ArrayList<Long> comandaIds, long categoryId, long productId, final int action) {
		    //launch variants selection dialog
			final ComandaSelectVariantDlg dlg = new ComandaSelectVariantDlg(ctx, comandaIds, categoryId, productId, action);
		    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					applyVariants(comandaIds, dlg.getVariantList());
				}
			});
			if (dlg.getNumOfVariants() > 0) {
				dlg.showDlg();
				dlg.setHeader(headerText);
			}
		}
		
		void setVariant(final ComandaData item, final int action) {
			//comandaIds from comma separated strings
			String ids[] = item.item.comandaIds.split(",");
			final ArrayList<Long> comandaIds = new ArrayList<Long>();
			for (int i=0; i<ids.length; i++)
				comandaIds.add(Long.parseLong(ids[i]));
	        			
	        //check if there are variants
	        Cursor var1 = getVariant(item, 1, 0);
			int variantsLen_plus = var1.getCount();
			var1.close();
			Cursor var2 = getVariant(item, 2, 0);
			int variantsLen_bonus = var2.getCount();
			var2.close();
			
	        if (variantsLen_plus != 0 || variantsLen_bonus != 0) {
				//comandaIds for single item
	        	final ArrayList<Long> singleComandaId = new ArrayList<Long>();
	        	singleComandaId.add(comandaIds.get(0));
				if (item.quantity > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setMessage(getString(R.string.set_variant_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.add_one),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setVariant(item.item.descr, singleComandaId, 
										item.item.categoryId, 
										item.item.productId, 
										action);
								dialog.cancel();
							}
						})
						.setNegativeButton(getString(R.string.add_group),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setVariant(item.item.descr, comandaIds,
										item.item.categoryId, 
										item.item.productId, 
										action);
								dialog.cancel();
							}
						})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
					AlertDialog altert = builder.create();
					altert.show();
				}
				else
					setVariant(item.item.descr, singleComandaId, 
							item.item.categoryId, 
							item.item.productId, 
							action);
				
			}
		}
		
		void addSize(final ComandaData item) {

			// comandaIds from comma separated strings
			String ids[] = item.item.comandaIds.split(",");
			final ArrayList<Long> comandaIds = new ArrayList<Long>();
			for (int i = 0; i < ids.length; i++)
				comandaIds.add(Long.parseLong(ids[i]));

			// comandaIds for single item
			final ArrayList<Long> singleComandaId = new ArrayList<Long>();
			singleComandaId.add(comandaIds.get(0));
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.set_size_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.add_one_size),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										selectSize(item, singleComandaId);
										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.add_group_size),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										selectSize(item, comandaIds);
										dialog.cancel();
									}
								})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog altert = builder.create();
				altert.show();
			} else
				selectSize(item, singleComandaId);
		}

		void selectSize(final ComandaData item, final ArrayList<Long> comandaIds) {
			final ProductList.Product product = ProductList.getProductById(item.item.productId);
			final SelectProductSizeDlg chooseSizeDlg = new SelectProductSizeDlg(ctx, product, Static.listino_tavoli);
			chooseSizeDlg.setOnSizeSelectedListener(new SelectProductSizeDlg.OnSizeSelectedListener() {
				public void onSizeSelected(int size) {
					applySizes(comandaIds, size, product);
					updateList(false);
					chooseSizeDlg.dismiss();
				}
			});
			chooseSizeDlg.show();
		}

		void applySizes(final ArrayList<Long> comandaIds, final int size, final ProductList.Product product) {

			String descr = product.name + " " + product.size_names[size];
			float newPrice = product.getSizePrice(size, Static.listino_tavoli);
			ContentValues cv = new ContentValues();

			cv.put("comanda_descr", descr);
			cv.put("comanda_cost", newPrice);
			cv.put("comanda_size_id", size);

			String tmp = "";
			for (int i = 0; i < comandaIds.size(); i++) {
				if (i > 0)
					tmp += ",";
				tmp += String.valueOf(comandaIds.get(i));
			}
			Static.updateDB("comanda", cv, "_id in (" + tmp + ")");
			itemChanged = true;
		}
	}


	
	
}
