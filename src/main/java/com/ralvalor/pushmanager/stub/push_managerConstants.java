/*
 * Exposes the version string VERSION as a public compile-time constant.
 */
package com.ralvalor.pushmanager.stub;

public class push_managerConstants
{
  public static final String VERSION = "2.5.1";
}
