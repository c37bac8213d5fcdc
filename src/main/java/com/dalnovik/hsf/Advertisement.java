/*
 * Declares an empty class with no fields or methods.
 */
package com.dalnovik.hsf;

public class Advertisement {
}
