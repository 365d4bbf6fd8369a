/*
 * Reads a fill or stroke paint string: null, empty or "none" returns at once, otherwise it splits
 * on whitespace into a leading value and an optional second token.
 */
package com.zenvotro.svggraphics;

// ============================================================
// PaintValue - valore di fill/stroke (colore, gradiente, none)
// ============================================================
public class PaintValue {

	public PaintValue(String str) {
		if (str == null || str.length() == 0 || str.toLowerCase().equals("none")) return;

		String[] parts = str.split("\\s+");
		String value = parts[0];
		if (parts.length > 1) {
			String icc = parts[1];
		}

	}
}
