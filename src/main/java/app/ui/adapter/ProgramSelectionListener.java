/*
 * Receives the store program the user chose from the list.
 */
package app.ui.adapter;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;

public interface ProgramSelectionListener {
    void onProgramSelected(StoreProgram program);
}
