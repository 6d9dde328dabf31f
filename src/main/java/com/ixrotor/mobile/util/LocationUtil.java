/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrotor.mobile.util;

public class LocationUtil {
}
