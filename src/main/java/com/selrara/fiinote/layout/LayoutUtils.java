/*
 * Declares the type only; it holds no fields, constructors or methods.
 */
package com.selrara.fiinote.layout;

public final class LayoutUtils {
}
