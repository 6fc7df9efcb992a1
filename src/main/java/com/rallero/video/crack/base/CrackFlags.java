package com.rallero.video.crack.base;

/**
 * option flags of the crack module
 */
public class CrackFlags {
	/**
	 * Each value carries its leading dash, ready to use as given.
	 */
	public static final String FLAG_R = "-r";
	public static final String FLAG_A = "-a";
	public static final String FLAG_Y = "-y";
	public static final String FLAG_E = "-e";
	public static final String FLAG_O = "-o";

}
