/*
 * Shows the second enroll layout with a back-arrow toolbar and attaches bottom-sheet behavior to
 * its sheet view.
 */
package ru.valvator.doctor.ui.user.program.programstore;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ui.program.listeners.ProgramEnrollActivity2BackListener;

import ru.valvator.meltetra.R;

public class ProgramEnrollActivity_2 extends AppCompatActivity
{
    public View bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_enroll_2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(R.string.add_program);
        toolbar.setNavigationOnClickListener(new ProgramEnrollActivity2BackListener(this));

        bottomSheet = this.findViewById(R.id.bottom_sheet);
        // from only looks up the sheet's behavior, which needs the view to sit in a
        // CoordinatorLayout with BottomSheetBehavior set; otherwise it throws.
        BottomSheetBehavior.from(bottomSheet);
    }
}
