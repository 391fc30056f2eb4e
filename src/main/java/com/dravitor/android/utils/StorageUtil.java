/*
 * Declares an empty class in singleton scope, with no fields or methods.
 */
package com.dravitor.android.utils;

import javax.inject.Singleton;

@Singleton
public class StorageUtil {
}
