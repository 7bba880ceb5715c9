/*
 * Holds a text value paired with a long timestamp; both fields start unset.
 */
package com.selrara.fiinote.widget;

final class TimedText {
    long timestamp;
    String text;

    TimedText() {
    }
}
