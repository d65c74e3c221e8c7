/*
 * Fixed local Windows directory paths shared as constants, one nested inside the other.
 */
package com.tellano.pro;

public class Keys {

	public static final String LOCALPATH = "C:/SCIM/telligent/temp";
	public static final String LOCALPATH_PROPERTIES = "C:/SCIM/telligent/";

}
