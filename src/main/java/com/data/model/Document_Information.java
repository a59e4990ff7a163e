package com.data.model;

/**
 * An entry of a workflow step's document_list; no field of it is read.
 */
public class Document_Information {
}
