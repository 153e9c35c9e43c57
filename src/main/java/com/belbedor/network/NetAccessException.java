package com.belbedor.network;

/**
 * A server call that got no usable answer: no connection, a read failure or an HTTP error status.
 */
public class NetAccessException extends Exception {

	public NetAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
