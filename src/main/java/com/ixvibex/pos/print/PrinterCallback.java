/*
 * Declares a callback that takes a result string and returns one on request.
 */
package com.ixvibex.pos.print;

public interface PrinterCallback {
	public void onReturnString(String result);

	public String getResult();
}
