/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.valnelor.earphonesetup;

public class DataBindingInfo {
  public DataBindingInfo() {}
}
