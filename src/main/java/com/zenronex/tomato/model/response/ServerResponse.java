package com.zenronex.tomato.model.response;

/**
 * Server reply: a success flag and its payload.
 */
public class ServerResponse<T> {
    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
