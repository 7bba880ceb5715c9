/*
 * Compares two HashMaps by the String stored under their simpleName key, in case-sensitive String
 * order, so Zoo sorts before apple.
 */
package com.selrara.fiinote.editor;

import java.util.Comparator;
import java.util.HashMap;

/* Orders maps by their "simpleName" entry. */
final class SimpleNameComparator implements Comparator {
  final CompactFiiNote note;

  SimpleNameComparator(CompactFiiNote note) {
    this.note = note;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final int compare(Object one, Object two) {
    Object simpleName1 = (((HashMap<Object, Object>) one).get("simpleName"));
    Object simpleName2 = (((HashMap<Object, Object>) two).get("simpleName"));
    // A map without the key gives null here and compareTo then throws NullPointerException; a
    // non-map argument fails at the cast.
    return ((String) simpleName1).compareTo((String) simpleName2);
  }
}
