/*
 * Stand-in for the outside class D that the string-hiding classes import and that can't be had
 * here. Only the one member they call exists, and it does nothing.
 */
package com.intellij.ide.b;

public class D {
    public static void b(String[] values) {
    }
}
