/*
 * Plain holder pairing a label with an on/off flag.
 */
package com.brivanix.library.object;

public class DmToggleState {

	public String label;
	public boolean enabled;

	public DmToggleState() {
	}

}
