/*
 * Checked exception with no message, cause or members of its own.
 */
package com.sb.platform.core.exception;

public class SenderNotFoundException extends Exception {
}
