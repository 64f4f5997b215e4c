package com.ibm.jpos.services.ibmprinter;

/**
 * A setLogo request. setLogo is applied at once to the PrintDataCompiler, so none is queued.
 */
public class SetLogoData extends PrintQueueData
{
}
