/*
 * A callback contract whose single method receives one string value.
 */
package com.misavia.mobileapp;

public interface playStoreCall {

    void getplaystoreCall(final String it);

}
