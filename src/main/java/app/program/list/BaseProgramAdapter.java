/*
 * Holds the state shared by the program list adapters: the list of programs currently shown, the
 * empty view and the action listener. Subclasses supply the full list through getPrograms. filter
 * rebuilds programs from that list, and onItemClick maps a shown row to a listener call.
 */
package app.program.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;

public abstract class BaseProgramAdapter extends RecyclerView.Adapter implements ItemCallback {

    public final View emptyView;
    public final ProgramActionListener listener;
    public List<Program> programs = new ArrayList<>();

    public BaseProgramAdapter(final List<Program> programs, final View emptyView, final ProgramActionListener listener) {
        this.programs = programs;
        this.emptyView = emptyView;
        this.listener = listener;
    }

    /**
     * Keeps the programs whose lowercased name contains the lowercased query anywhere. The query
     * is quoted, so regex characters match literally, and find searches the whole name; for
     * example, "gold" keeps "Premium Gold". An empty query keeps every program.
     */
    public void filter(final String s) {
        final List<Program> visible = new CopyOnWriteArrayList<>(getPrograms());
        this.programs = new ArrayList<>();
        final Pattern pattern = Pattern.compile(Pattern.quote(s.toLowerCase()) + ".*");
        for (int i = 0; i < visible.size(); i++) {
            final Program x = visible.get(i);
            if (pattern.matcher(x.name.toLowerCase()).find()) {
                programs.add(x);
            }
        }
        if (programs.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public abstract List<Program> getPrograms();

    /**
     * A position outside the shown list, including NO_POSITION, only triggers a rebind.
     */
    public void onItemClick(final int position) {
        if (position < 0 || position >= programs.size()) {
            notifyDataSetChanged();
        } else {
            final Program program = this.programs.get(position);
            this.listener.onProgramClick(program);
        }
    }

}
