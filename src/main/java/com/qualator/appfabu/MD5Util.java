/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.qualator.appfabu;

public class MD5Util {
}
