/*
 * Empty class with no fields; its type alone carries the meaning.
 */
package com.zenronex.tomato.event;

public class LoginSuccessEvent {
}
