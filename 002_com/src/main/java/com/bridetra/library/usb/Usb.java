/*
 * Declares native operations implemented outside Java; all but init and searchCenter take an int
 * handle as their first argument.
 */
package com.bridetra.library.usb;

public class Usb {
	public native int init();
	public native int open(final int handle);
	public native int close(final int handle);
	public native int clear(final int handle);
	/**
	 * read is the one call here that returns data instead of an int status.
	 */
	public native byte[] read(final int handle);
	public native int write(final int handle, final byte[] data);
	public native int config(final int handle, final String key, final String value);
	public native String getConfigStr(final int handle, final String key);
	public native int getStatus(final int handle);
	public native java.util.List<?> searchCenter();
}
