/*
 * Single-method callback that is handed a Calendar through dateDialogFragmentDateSet.
 */
package com.beltelin.agecalc.interfaces;

import java.util.Calendar;

public interface DateDialogFragmentListener {

	void dateDialogFragmentDateSet(Calendar calendar);

}
