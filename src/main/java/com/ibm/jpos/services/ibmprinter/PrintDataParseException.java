package com.ibm.jpos.services.ibmprinter;

/**
 * Thrown by a PrintDataCompiler hook, when compiling rather than validating, for an escape sequence
 * it cannot translate. The compiler then leaves that sequence out.
 */
public class PrintDataParseException extends Exception
{
	public PrintDataParseException()
	{
		super();
	}
}
