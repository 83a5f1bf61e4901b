/*
 * Holds the favorite pages loaded from the favorite_page table and keeps that list in step with
 * writes made through Static's database helpers. Rename and delete change the database first and
 * then patch the list, while addNew inserts a row and reloads the whole list. A sentinel page with
 * id ADD_NEW_PAGE serves as an add button; addNew appends it only when operator is set and is an
 * admin.
 */
package com.ixvibex.pos.utils.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.sync.OperatorList;

import java.util.ArrayList;

public class PageList {
    /**
     * Id of the sentinel add-button page, not a row in favorite_page.
     */
    public static final int ADD_NEW_PAGE = 99999;
	public ArrayList<Page> pages;
	/**
	 * Never assigned in this class; while it is null, addNew appends no add button.
	 */
	OperatorList.Operator operator;
	
	public PageList() {
		pages = new ArrayList<>();
		populate();
	}
	
	public void add(Page p) {
		pages.add(p);
	}

	public void add(int i, Page p) {
		pages.add(i, p);
	}

	public void clear(){
		pages.clear();
	}
	
	public class Page {
		public int id = 1;
		public String name = null;
		public Page() {
		}
		public Page(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
	
	public int populate()
	{
		clear();
		int count =0;
		// No ordering is given, so pages come back in whatever order SQLite returns them.
		Cursor c= Static.dataBase.query("favorite_page", new String[]{}, null,null,null,null, null, null);
		// moveToNext from the position before the first row visits every row and stops at once on
		// an empty table.
		while(c.moveToNext()){
			{
				int id = c.getInt(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("favorite_page_name"));
				Page p = new Page(id, name);
				add(p);
				count++;
			}
		}
		c.close();
		return count;
	}
	
	public Page get(int i){
		return pages.get(i);
	}
	
	/**
	 * Looks up by page id, unlike getNameByIndex, which takes a list position.
	 */
	public String getName(int id){
		for(Page page : pages)
			if(page.id == id) return page.name;
		return null;
	}
	
	public String getNameByIndex(int i){
		return get(i).name;
	}

    public void setName(int id, String newName){
		for(Page page : pages)
            if(page.id == id)
                page.name = newName;
	}
	
	public int size(){
		return pages.size();
	}

	/**
	 * The name is bound as a selection argument, so quotes in it need no escaping; returns true
	 * when any row has exactly that name.
	 */
	public static boolean pageExists(String name) {
		Cursor c=Static.dataBase.query("favorite_page", new String[]{"_id"}, 
				"favorite_page_name=?", new String[]{name}, null, null, null);
		
		boolean res=c.moveToFirst();
		
		c.close();
		
		return res;
	}

    /**
     * Writes the database first, then copies the name into every loaded page with that id.
     */
    public void updateName(String newName, int id) {
        ContentValues cv = new ContentValues();
        cv.put("favorite_page_name", newName);
        Static.updateDB("favorite_page", cv, "_id="+id);

        setName(id, newName);
    }

    /**
     * Removes the page's product links but keeps the page itself.
     */
    public void clean(int id) {
        Static.deleteDBEntry("product_favorite", "product_favorite_page="+id);
    }

    public void delete(int id) {
        //remove all products from page
        Static.deleteDBEntry("product_favorite", "product_favorite_page="+id);
        //remove page
        Static.deleteDBEntry("favorite_page", "_id="+id);
        //remove page from page list
        remove(id);
    }

    private void remove(int id) {
		for(int i=0;i<pages.size();i++){
			if(pages.get(i).id == id){
				pages.remove(i);
			}			
		}
	}

    public void addButton() {
        Page page = new Page(ADD_NEW_PAGE, "add");
        pages.add(page);
    }

    /**
     * Reloading drops any add button, so it is appended again afterwards for an admin operator;
     * the new page's id comes from the reload.
     */
    public void addNew(String newName) {
        ContentValues cv = new ContentValues();
        cv.put("favorite_page_name", newName);
        Static.insertDB("favorite_page", cv);

        clear();
        populate();

        if(operator != null && operator.admin)
            addButton();
	}

	/**
	 * Returns the page id at list position i.
	 */
	public int getIndex(int i) {
		return get(i).id;
	}
}
