/*
 * Holds one search match: its pattern, matched text, and start and end offsets.
 */
package com.selrara.fiinote.editor.core;

import java.util.regex.Pattern;

final class FindResult {
    public int end;
    public String matchedText;
    public Pattern pattern;
    public int start;
}
