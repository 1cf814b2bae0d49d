/*
 * Empty marker type; the document adapter casts its host back to the fragment.
 */
package app.document.ui;

public interface DocumentListHost { }
