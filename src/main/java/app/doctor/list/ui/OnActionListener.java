/*
 * Callback that AuthorizedClickListener runs only for a logged-in user.
 */
package app.doctor.list.ui;

public interface OnActionListener {

    void onActionClicked();
}
