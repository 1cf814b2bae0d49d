/*
 * Callback that receives a new int index when it changes.
 */
package app.doctor.list.ui;

public interface OnIndexChangedListener {

    void onIndexChanged(int index);
}
