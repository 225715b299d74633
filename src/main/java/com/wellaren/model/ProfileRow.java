/*
 * Mutable holder whose two fields stay null until its builder sets them.
 */
package com.wellaren.model;

/** One label and value row of a card. */
public final class ProfileRow {
	public String label;
	public String value;
}
