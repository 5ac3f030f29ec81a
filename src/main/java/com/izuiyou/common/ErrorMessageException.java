/*
 * Unchecked, so it can pass through callers without being declared.
 */
package com.izuiyou.common;

/**
 * An error whose message is meant for the user.
 */
public class ErrorMessageException extends RuntimeException {

    public ErrorMessageException(String message) {
        super(message);
    }
}
