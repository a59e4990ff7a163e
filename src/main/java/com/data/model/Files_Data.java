/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.data.model;

public class Files_Data {
}
