/*
 * Declares GoogleUtils, a class with no fields or methods.
 */
package com.torvidor.login.util;

public class GoogleUtils {
}
