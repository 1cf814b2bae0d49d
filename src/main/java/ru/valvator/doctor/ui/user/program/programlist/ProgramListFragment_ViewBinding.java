/*
 * Binds the program list layout into ProgramListFragment's public view fields by id, checking each
 * view's type; createContentView triggers it through ButterKnife.bind.
 */
package ru.valvator.doctor.ui.user.program.programlist;

import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.valvator.meltetra.R;

public class ProgramListFragment_ViewBinding implements Unbinder
{
    /**
     * Every lookup is required, so a layout missing any of these ids, or holding a view of another
     * type, makes binding throw instead of leaving a field null. The stub is fetched as a plain
     * View without a type check.
     */
    public ProgramListFragment_ViewBinding(ProgramListFragment target, View source)
    {
        target.mScroll = Utils.findRequiredViewAsType(source, R.id.program_scroll, "field 'mScroll'", NestedScrollView.class);
        target.mActiveListTitle = Utils.findRequiredViewAsType(source, R.id.program_active_list_title, "field 'mActiveListTitle'", TextView.class);
        target.mProgramActiveList = Utils.findRequiredViewAsType(source, R.id.program_active_list, "field 'mProgramActiveList'", RecyclerView.class);
        target.mSpace = Utils.findRequiredViewAsType(source, R.id.program_space_between_lists, "field 'mSpace'", Space.class);
        target.mProgramListTitle = Utils.findRequiredViewAsType(source, R.id.program_list_title, "field 'mProgramListTitle'", TextView.class);
        target.mProgramList = Utils.findRequiredViewAsType(source, R.id.program_list, "field 'mProgramList'", RecyclerView.class);
        target.mButtonAddProgram = Utils.findRequiredViewAsType(source, R.id.button_add_program, "field 'mButtonAddProgram'", Button.class);
        target.mProgramStub = Utils.findRequiredView(source, R.id.program_stub, "field 'mProgramStub'");
    }

    /**
     * Unbinding does nothing, so the fragment keeps its view references after its view is gone.
     */
    @Override
    public void unbind()
    {

    }
}
