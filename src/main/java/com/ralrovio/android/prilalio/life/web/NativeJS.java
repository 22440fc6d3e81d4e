/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrovio.android.prilalio.life.web;

public class NativeJS {
}
