/*
 * Unchecked exception thrown when an ntfe RPC request has errors.
 */
package com.alibaba.rock.rpc;

public class NTFERpcException extends RuntimeException {
	private static final long serialVersionUID = -982663373124290430L;

	public NTFERpcException() {}

	public NTFERpcException(String s) {
		super(s);
	}
}
