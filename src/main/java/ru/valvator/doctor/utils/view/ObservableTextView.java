/*
 * Text view that registers as a java.util.Observer and shows, as its text, the value each
 * Observable passes to notifyObservers.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Observable;
import java.util.Observer;

public class ObservableTextView extends AppCompatTextView implements Observer {

    public ObservableTextView(Context context) {
        super(context);
    }

    public ObservableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The argument is cast to CharSequence, so any other type throws ClassCastException; null
        // is passed straight to setText.
        setText(((CharSequence) o));
    }
}
