package com.norvono.lang;

/**
 * A failure reported by the server's business logic, as opposed to a communication failure.
 */
public class EASException extends Exception {
    public EASException(String message) {
        super(message);
    }

    public EASException(String message, Throwable cause) {
        super(message, cause);
    }
}
