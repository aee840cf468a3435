package com.obsatix.cdgdriver.callbacks;

/**
 * Receives web service results; webServiceType tells which request a success or error answer
 * belongs to.
 */
public interface JsonCallback {
	/**
	 * This is a call back method, able to get data from web service
	 * @param json
	 * @param processID
	 * @param webServiceType
	 */
	public void callbackJson(String json, int processID, int webServiceType);
	
	/**
	 * This is a call back method when result is an error
	 * @param errorMessage
	 * @param webServiceType
	 */
	public void jsonError(String errorMessage, int webServiceType);
}
