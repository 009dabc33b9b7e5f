/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.m3839.sdk.paid.internal.a;

public class PaidException extends RuntimeException {

    public PaidException(String message) {
        super(message);
    }
}
