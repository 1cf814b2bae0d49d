/*
 * Receives the program list's user actions: opening codeword details, deleting or checking a
 * codeword, and clicking a program.
 */
package app.program.list;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;

public interface ProgramActionListener {
    void onCodewordDetails(Program.Codeword codeword);

    void onCodewordDelete(Program p, Program.Codeword codeword);

    void onProgramClick(Program program);

    void onCodewordChecked(Program p, Program.Codeword codeword, boolean isChecked);
}
