package com.melsarel.base.utils.restful.network;

/** a request that got no answer */
public class NetworkError extends Exception {

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
