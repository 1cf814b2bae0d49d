/*
 * Empty marker type through which the store view holder receives its adapter.
 */
package app.ui.adapter;

public interface ProgramStoreAction {}
