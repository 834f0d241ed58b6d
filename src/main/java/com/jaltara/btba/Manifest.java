package com.jaltara.btba;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Generated from the manifest. The name is the package name plus ".permission.C2D_MESSAGE".
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.jaltara.btba.permission.C2D_MESSAGE";
  }
}
