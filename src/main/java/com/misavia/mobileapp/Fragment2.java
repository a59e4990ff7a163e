/*
 * Home_Fragment subclass with no members, inheriting all behavior from its parent.
 */
package com.misavia.mobileapp;

public class Fragment2 extends Home_Fragment {

}
