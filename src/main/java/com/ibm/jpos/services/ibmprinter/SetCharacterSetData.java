package com.ibm.jpos.services.ibmprinter;

/**
 * A change of the CharacterSet property (synchronous).
 */
public class SetCharacterSetData extends PrintQueueData
{
	private int characterSet;

	public SetCharacterSetData(int characterSet)
	{
		this.characterSet = characterSet;
	}

	public int getCharacterSet()
	{
		return characterSet;
	}
}
