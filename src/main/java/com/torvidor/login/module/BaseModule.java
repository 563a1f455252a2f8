/*
 * Declares an empty package-private abstract class with no members or behavior.
 */
package com.torvidor.login.module;

abstract class BaseModule {
}
