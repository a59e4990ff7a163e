package com.misavia.webviews.drawer;

/**
 * The refill point page (notification menu code "RefillPoint"): a retailer page like the reports,
 * with the same extras.
 */
public class RefillPoint extends Reports {
}
