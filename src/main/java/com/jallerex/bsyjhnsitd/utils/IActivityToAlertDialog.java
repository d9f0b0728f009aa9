/*
 * Single-method callback that receives a DialogBean from a dialog.
 */
package com.jallerex.bsyjhnsitd.utils;

public interface IActivityToAlertDialog {
	public void dialogToView(DialogBean bean);
}
