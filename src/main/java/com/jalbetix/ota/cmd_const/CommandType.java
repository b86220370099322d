/*
 * Holds the command-type byte codes, with each constant's value matching the hexadecimal digits in
 * its name, such as CT_0F_RF_TEST equal to 15.
 */
package com.jalbetix.ota.cmd_const;

public class CommandType {
	
	public static final byte CT_01_AT_CMD = 1;
	public static final byte CT_02_CLI = 2;
	public static final byte CT_03_DEBUG = 3;
	public static final byte CT_04_CF1 = 4;
	public static final byte CT_05_ANC = 5;
	public static final byte CT_06_OTA = 6;
	public static final byte CT_07_MMI = 7;
	public static final byte CT_08_CUST = 8;
	public static final byte CT_09_CF_QUERY = 9;
	public static final byte CT_0F_RF_TEST = 15;
	
}
