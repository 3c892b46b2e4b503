/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnetix.providerchina;

public class Test {
}
