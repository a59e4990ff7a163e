package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho fingerprint SDK: the scanner's template database (unused by the stand-in). */
public class MorphoDatabase {
}
