/*
 * Single-method callback with no arguments, invoked through onFactsUpdated.
 */
package com.beltelin.agecalc.interfaces;

public interface OnFactsUpdatedListener {

	void onFactsUpdated();
}
