/*
 * A checked exception that carries only a message and no cause.
 */
package com.jalbetix.ota.util;

public class AWException extends Exception {
    public AWException(String message) {
        super(message);
    }
}
