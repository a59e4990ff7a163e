package com.data.model;

/**
 * An entry of a workflow step's unsigned_form_url list; no field of it is read.
 */
public class Unsigned_Form_Url {
}
