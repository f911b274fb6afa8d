package com.solvodor.utils;

/**
 * Receives each decrypted reply that SolvodorSocketAgent reads from a device.
 */
public interface SolvodorParser {
	public void onParser(String msg);
}
