/*
 * Holds one compile-time int constant (0x7F01002A); the class cannot be instantiated.
 */
package com.prirelix.trust;

public final class R$anim {
  public static final int yq = 2130772010;

  private R$anim() {}
}
