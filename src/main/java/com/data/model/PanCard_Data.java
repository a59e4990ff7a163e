package com.data.model;

/**
 * The PAN slot of Document_Data is read with this class's loader; the slot itself holds an
 * Aadhar_Card_Data.
 */
public class PanCard_Data {
}
