/*
 * Mutable holder for a product's stock data; numbers default to zero and `stockName` to null.
 */
package com.ixvibex.pos.admin.wharehouse;

public class Availability {
    public long productId = 0;
    public boolean inStock = false;
    public int stocked = Integer.valueOf(0); 
    public long stockId = 0;
    public int stockUnit = 0;
    public String stockName;
}
