/*
 * Numeric ids for binding variables, mirrored by DataBinderMapperImpl's id-to-name lookup.
 */
package com.valnelor.earphonesetup;

public class BR {
  public static final int _all = 0;
  
  public static final int viewData = 1;
}
