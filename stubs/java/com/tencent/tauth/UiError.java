/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.UiError): a small replacement written from this
 * project's callers. Marks a failed request; the callers read nothing from it.
 */
package com.tencent.tauth;

public class UiError {
}
