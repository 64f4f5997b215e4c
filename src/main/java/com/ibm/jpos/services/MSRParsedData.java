package com.ibm.jpos.services;

/**
 * The fields parsed from the decoded tracks of a card. The track parser fills
 * them through the setters; the getters return what was set.
 *
 * @see com.ibm.jpos.services.poss.POSSMSRDataParser
 */
public interface MSRParsedData {

	public String getAccountNumber();

	public String getExpirationDate();

	public String getFirstName();

	public String getMiddleInitial();

	public String getServiceCode();

	public String getSuffix();

	public String getSurname();

	public String getTitle();

	public byte[] getTrack1DiscretionaryData();

	public byte[] getTrack2DiscretionaryData();

	public void setAccountNumber(String accountNumber);

	public void setExpirationDate(String expirationDate);

	public void setFirstName(String firstName);

	public void setMiddleInitial(String middleInitial);

	public void setServiceCode(String serviceCode);

	public void setSuffix(String suffix);

	public void setSurname(String surname);

	public void setTitle(String title);

	public void setTrack1DiscretionaryData(byte[] track1DiscretionaryData);

	public void setTrack2DiscretionaryData(byte[] track2DiscretionaryData);
}
