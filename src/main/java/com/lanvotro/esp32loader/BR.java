package com.lanvotro.esp32loader;

/**
 * CAUTION: Do not modify this file in any way. This is a generated file and will be modified
 * during build. The first build should generate the file. Restarting android studio will also
 * trigger the generation of this file.
 */
public class BR {
  /**
   * Generated data-binding id table; _all is the id that refers to every bindable field.
   */
  public static final int _all = 0;
}
