package com.ibm.jpos.services.ibmprinter;

/**
 * The fiscal information of a printer, filled by directIO 19 subcommand 3 for the application.
 */
public class FiscalPrinterInformation
{
	private Integer fiscalCountry;

	private boolean fiscalPowerInterrupted;

	private Integer fiscalVersion;

	public Integer getFiscalCountry()
	{
		return fiscalCountry;
	}

	public void setFiscalCountry(Integer fiscalCountry)
	{
		this.fiscalCountry = fiscalCountry;
	}

	/**
	 * @return true if the printer's power was interrupted
	 */
	public boolean getFiscalPowerInterrupted()
	{
		return fiscalPowerInterrupted;
	}

	public void setFiscalPowerInterrupted(boolean fiscalPowerInterrupted)
	{
		this.fiscalPowerInterrupted = fiscalPowerInterrupted;
	}

	public Integer getFiscalVersion()
	{
		return fiscalVersion;
	}

	public void setFiscalVersion(Integer fiscalVersion)
	{
		this.fiscalVersion = fiscalVersion;
	}
}
