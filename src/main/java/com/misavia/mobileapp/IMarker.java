package com.misavia.mobileapp;

/**
 * Common base of the workflow data models; it adds nothing to them.
 */
public class IMarker {
}
