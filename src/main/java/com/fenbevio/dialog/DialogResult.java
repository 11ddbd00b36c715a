/*
 * Callback receiving a dialog's request code and the chosen item index.
 */
package com.fenbevio.dialog;

public interface DialogResult
{
	public void dialogResult(int requestCode, int item);
}
