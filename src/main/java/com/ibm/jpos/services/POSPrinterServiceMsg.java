/*
 * Loads the printer error texts once, when the class is first used: each public field is filled by
 * text, which looks up the field's name plus "_KEY" in the bundle for the default locale.
 */
package com.ibm.jpos.services;

import java.util.ResourceBundle;

/**
 * The printer error texts, in the language of the default locale. Each text is
 * read from the bundle i18n/POSPrinterServiceRc by the name of its constant
 * plus "_KEY"; the texts end up in the ErrorString property.
 */
public class POSPrinterServiceMsg {

	/**
	 * Declared before the text fields because static initializers run in source order; placed
	 * below them, text would see a null bundle.
	 */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.ibm.jpos.services.i18n.POSPrinterServiceRc");

	public static String UNKNOWN = text("UNKNOWN");

	public static String DEVICE_WRITE_FAILURE = text("DEVICE_WRITE_FAILURE");

	public static String COVER_OPEN = text("COVER_OPEN");

	public static String TRANSPORT_ERROR = text("TRANSPORT_ERROR");

	public static String PRINT_HEAD_OPEN = text("PRINT_HEAD_OPEN");

	public static String JOURNAL_PAPER_ERROR = text("JOURNAL_PAPER_ERROR");

	public static String JOURNAL_PRINT_HEAD_OPEN = text("JOURNAL_PRINT_HEAD_OPEN");

	public static String DOCUMENT_INSERTED = text("DOCUMENT_INSERTED");

	public static String DOCUMENT_NOT_INSERTED = text("DOCUMENT_NOT_INSERTED");

	public static String DOCUMENT_NOT_READY = text("DOCUMENT_NOT_READY");

	public static String DOCUMENT_NOT_EJECTED = text("DOCUMENT_NOT_EJECTED");

	public static String MICR_ERROR = text("MICR_ERROR");

	public static String PAPER_ERROR = text("PAPER_ERROR");

	public static String EEPROM_LOAD_ERROR = text("EEPROM_LOAD_ERROR");

	public static String EEPROM_FULL = text("EEPROM_FULL");

	public static String INTERNAL_COMMUNICATION_ERROR = text("INTERNAL_COMMUNICATION_ERROR");

	public static String SLIP_FEED_ERROR = text("SLIP_FEED_ERROR");

	public static String STARTUP_ERROR = text("STARTUP_ERROR");

	public static String UNRECOVERABLE_ERROR = text("UNRECOVERABLE_ERROR");

	public static String COMMAND_REJECTED = text("COMMAND_REJECTED");

	/**
	 * Private, since the class holds only static texts.
	 */
	private POSPrinterServiceMsg() {
	}

	private static String text(String name) {
		// For example text("COVER_OPEN") reads COVER_OPEN_KEY; a missing key throws
		// MissingResourceException, which during class initialization surfaces as
		// ExceptionInInitializerError.
		return bundle.getString(name + "_KEY");
	}
}
