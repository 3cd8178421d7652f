/*
 * Called for each opening or closing tag, with the Editable being built and the SAX XMLReader
 * doing the parsing.
 */
package com.a8.interfaces;

import android.text.Editable;

import org.xml.sax.XMLReader;

public interface TagHandler {
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
}
