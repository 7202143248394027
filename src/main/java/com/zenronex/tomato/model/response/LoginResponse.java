/*
 * Typed server response whose payload is a User object.
 */
package com.zenronex.tomato.model.response;

import com.zenronex.tomato.model.User;

public class LoginResponse extends ServerResponse<User> {

}
