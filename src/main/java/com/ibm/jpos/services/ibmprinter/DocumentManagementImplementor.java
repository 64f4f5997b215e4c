package com.ibm.jpos.services.ibmprinter;

/**
 * The document side of a printer Imp: inserting, registering, flipping and ejecting documents
 * (slips). The printer classes here call nothing through it.
 */
public interface DocumentManagementImplementor
{
}
