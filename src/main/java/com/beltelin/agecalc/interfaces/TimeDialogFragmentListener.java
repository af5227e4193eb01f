/*
 * Single-method callback that is handed a Calendar through timeDialogFragmentDateSet.
 */
package com.beltelin.agecalc.interfaces;

import java.util.Calendar;

public interface TimeDialogFragmentListener {

	void timeDialogFragmentDateSet(Calendar calendar);

}
