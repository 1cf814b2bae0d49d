/*
 * Immutable pair of a Fragment and a title string, both set once in the constructor and read
 * through public final fields.
 */
package app.format;

import androidx.fragment.app.Fragment;

public class FragmentEntry {
    public final Fragment fragment;
    public final String title;

    public FragmentEntry(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }
}
