/*
 * Supplies the English-US text for the POS printer service as key and display-string rows, using
 * the same 47 keys as the English table. Only the physical-device descriptions under IBMM4 and
 * IBM4610 differ from the English table: they end in English-US Version. The _en_US suffix matches
 * the language-and-country candidate that ResourceBundle.getBundle tries before _en for a Locale
 * such as en-US. As a result, these values take precedence over the English ones for that locale.
 */
package com.ibm.jpos.services.i18n;

/**
 * Extends the English table class yet shares no rows with it through getContents. The override
 * below returns only this class's own array.
 */
public class POSPrinterServiceRc_en_US extends POSPrinterServiceRc_en {
  /**
   * Worked example: for IBMM4_PHYSICAL_DEVICE_DESCRIPTION_KEY this table gives the Model 3/4 name
   * ending English-US Version. The English table gives the same name ending English Version.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Every key here also appears in the English and French tables, and all rows except the two
   * physical-device descriptions repeat the English text word for word. If a text changes in the
   * English table, this copy does not change with it; it must be edited separately, or en-US
   * lookups keep the old wording.
   */
  private static final Object[][] contents = {
      {"IBMM3F_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Model 3F Fiscal POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBMM3F_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Model 3F Fiscal POS Printer, English Version"},
      {"IBMM3F_PHYSICAL_DEVICE_NAME_KEY","IBM Model 3F Fiscal POS Printer"},
      {"IBMM4_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Model 3/4 POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBMM4_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Model 3/4 POS Printer, English-US Version"},
      {"IBMM4_PHYSICAL_DEVICE_NAME_KEY","IBM Model 3/4 POS Printer"},
      {"IBM4610_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4610_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer, English-US Version"},
      {"IBM4610_PHYSICAL_DEVICE_NAME_KEY","IBM 4610 SureMark POS Printer"},
      {"IBM4610E_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 Enhanced SureMark POS" +
       " Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4610E_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 Enhanced SureMark POS Printer, English Version"},
      {"IBM4610E_PHYSICAL_DEVICE_NAME_KEY",
       "IBM 4610 Enhanced SureMark POS Printer"},
      {"IBM4610SST_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SST SureMark POS Printer JavaPOS Service Driver, " +
       "(C) 1997-2002 IBM Corp."},
      {"IBM4610SST_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SST SureMark POS Printer, English Version"},
      {"IBM4610SST_PHYSICAL_DEVICE_NAME_KEY",
       "IBM 4610 SST SureMark POS Printer"},
      {"IBM4689_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4689 POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4689_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4689 POS Printer, English Version"},
      {"IBM4689_PHYSICAL_DEVICE_NAME_KEY", "IBM 4689 POS Printer"},
      {"IBM4610_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer - RS232Connect, JavaPOS Service Driver, " +
       "(C) 1997-2002 IBM Corp."},
      {"IBM4610_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer - RS232Connect, English Version"},
      {"IBM4610_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
       "IBM 4610 SureMark POS Printer - RS232Connect"},
      {"IBM4610E_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark Enhanced POS Printer - RS232Connect, " +
       "JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4610E_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark Enhanced POS Printer - RS232Connect, English Version"},
      {"IBM4610E_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
       "IBM 4610 SureMark Enhanced POS Printer - RS232Connect"},
      {"IBM4610SST_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark SST POS Printer - RS232Connect, JavaPOS Service " +
       "Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4610SST_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark SST POS Printer - RS232Connect, English Version"},
      {"IBM4610SST_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
       "IBM 4610 SureMark SST POS Printer - RS232Connect"},
      {"UNKNOWN_KEY",                     "Unknown"},
      {"DEVICE_WRITE_FAILURE_KEY",        "Device Write Failure"},
      {"COVER_OPEN_KEY",                  "Cover Open"},
      {"TRANSPORT_ERROR_KEY",             "Transport Error"},
      {"PRINT_HEAD_OPEN_KEY",             "Print Head Open"},
      {"JOURNAL_PAPER_ERROR_KEY",         "Journal Paper Error"},
      {"JOURNAL_PRINT_HEAD_OPEN_KEY",     "Journal Print Head Open"},
      {"DOCUMENT_INSERTED_KEY",           "Document Inserted"},
      {"DOCUMENT_NOT_INSERTED_KEY",       "Document not inserted"},
      {"DOCUMENT_NOT_READY_KEY",          "Document not ready"},
      {"DOCUMENT_NOT_EJECTED_KEY",        "Document not ejected"},
      {"MICR_ERROR_KEY",                  "MICR error"},
      {"PAPER_ERROR_KEY",                 "Paper Error"},
      {"EEPROM_LOAD_ERROR_KEY",           "EEPROM load error"},
      {"EEPROM_FULL_KEY",                 "EEPROM full"},
      {"INTERNAL_COMMUNICATION_ERROR_KEY","Internal communication error"},
      {"SLIP_FEED_ERROR_KEY",             "Slip feed error"},
      {"STARTUP_ERROR_KEY",               "Startup error"},
      {"UNRECOVERABLE_ERROR_KEY",         "Unrecoverable error"},
      {"COMMAND_REJECTED_KEY",            "Command Rejected"}
  };
}
