/*
 * Checked exception for a minute step that is not a positive divisor of 60; the message carries
 * the rejected value.
 */
package jp.lanteno.android.componentlibrary.exception;

/**
 * A time unit that does not divide an hour into whole steps.
 */
public class IllegalNumberException extends Exception {
    private static final long serialVersionUID = 1L;

    public IllegalNumberException(String message) {
        super(message);
    }
}
