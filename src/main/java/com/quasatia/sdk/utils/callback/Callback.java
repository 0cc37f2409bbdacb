package com.quasatia.sdk.utils.callback;

/**
 * Receives the {@link Result} of an asynchronous SDK call.
 */
public interface Callback<T extends Result> {

	void onResult(T result);

}
