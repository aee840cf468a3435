/*
 * Holds the app's custom Maps receive permission name as a string constant.
 */
package com.obsatix.cdgdriver;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.obsatix.cdgdriver.permission.MAPS_RECEIVE";
	}
}
