/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package com.calbetix.hdduos3.exception;

/**
 * Thrown by the services when the web API cannot be reached.
 */
public class WebException extends Exception {
    public WebException(String message) {
        super(message);
    }
}
