/*
 * A checked exception carrying only a message, thrown by stat checkers such as ActionChecker.
 */
package com.izuiyou.analytics.test;

/**
 * A stat event that breaks the event rules, found by a checker while stat logging is on.
 */
public class AnalyticException extends Exception {
    public AnalyticException(String message) {
        super(message);
    }
}
