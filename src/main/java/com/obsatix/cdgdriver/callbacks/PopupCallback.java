package com.obsatix.cdgdriver.callbacks;

/**
 * Implemented by whoever opens a popup; processID tells which popup answered.
 */
public interface PopupCallback {
	/**
	 * return the data from popup with specific process ID. dialogButton can be set when dialog has setting more than two
	 * button, such as middle button
	 * @param result
	 * @param processID
	 * @param dialogButton
	 */
	public void callBackPopup(Object result, int processID, int dialogButton);
}
