/*
 * Declares callbacks for a codeword being checked or unchecked and for opening its details.
 */
package app.program.list;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;

public interface CodewordListener {
    void onCodewordChecked(Program p, Program.Codeword codeword, boolean isChecked);

    void onCodewordDetails(Program.Codeword codeword);
}
