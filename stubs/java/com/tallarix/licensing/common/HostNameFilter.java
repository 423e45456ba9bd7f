/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** Lets only host-name characters (letters, digits, '.', '-') into a document. */
public class HostNameFilter extends DocumentFilter {

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		super.insertString(fb, offset, clean(text), attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		super.replace(fb, offset, length, clean(text), attrs);
	}

	private static String clean(String text) {
		return text == null ? null : text.replaceAll("[^A-Za-z0-9.-]", "");
	}
}
