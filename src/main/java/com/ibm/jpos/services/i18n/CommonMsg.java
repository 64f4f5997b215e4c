package com.ibm.jpos.services.i18n;

/**
 * Interface fields are implicitly final constants, so callers compile this string inline; changing
 * it requires recompiling them.
 */
public interface CommonMsg {
	// Common message strings
	public static String COPYRIGHT_STRING = "(C) 1997-2002 Contoso Corp.";
}
