/*
 * Declares an empty public class with no fields or methods.
 */
package com.beltelin.agecalc.dataliberation;

public class JSONExportTask
{
}
