/*
 * Server response type whose payload is a single String.
 */
package com.zenronex.tomato.model.response;

public class QiniuTokenResponse extends ServerResponse<String> {
}
