/*
 * An auto-complete text field that accepts any input length, including empty text, as enough to
 * filter, so its suggestion list can be filtered and shown without a minimum number of typed
 * characters.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AlwaysDropDownAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
	public AlwaysDropDownAutoCompleteTextView(Context context)
	{
		super(context);
	}
	
	public AlwaysDropDownAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AlwaysDropDownAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Always true, so the threshold of typed characters never blocks filtering.
	 */
	@Override
	public boolean enoughToFilter()
	{
		return true;
	}
}
