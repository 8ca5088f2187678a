/*
 * Holds one compile-time int constant, 0x7F100005, in a class that cannot be instantiated.
 */
package com.prirelix.trust;

public final class R$raw {
  public static final int photossound = 2131755013;

  private R$raw() {}
}
