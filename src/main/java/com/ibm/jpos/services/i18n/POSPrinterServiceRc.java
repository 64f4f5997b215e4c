package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

/**
 * Base resource bundle for the printer services in com.ibm.jpos.services: the device
 * descriptions and the printer error texts. It is last in every lookup chain, so it
 * holds every key of the locale bundles.
 */
public class POSPrinterServiceRc extends ListResourceBundle {

  /**
   * Return the contents of this resource bundle.
   *
   * @return Object[][]  Object[] entries of this resource bundle.
   */
  public Object[][] getContents() {
    return contents;
  }

  private static final Object[][] contents = {
      {"IBMM3F_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Model 3F Fiscal POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBMM3F_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Model 3F Fiscal POS Printer, English Version"},
      {"IBMM3F_PHYSICAL_DEVICE_NAME_KEY","IBM Model 3F Fiscal POS Printer"},
      {"IBMM4_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Model 3/4 POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBMM4_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Model 3/4 POS Printer, English Version"},
      {"IBMM4_PHYSICAL_DEVICE_NAME_KEY","IBM Model 3/4 POS Printer"},
      {"IBM4610_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer JavaPOS Service Driver, (C) 1997-2002 IBM Corp."},
      {"IBM4610_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM 4610 SureMark POS Printer, English Version"},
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
