/*
 * Declares a public interface without methods, so implementors inherit no obligations.
 */
package com.jetbrains.security.util;

public interface SecurityUtil {
}
