/*
 * Empty final class with no members, state or behavior.
 */
package com.dc.angry.abstraction.ui;

@SuppressWarnings("unused")
public final class TipsDialog_IA {
}
