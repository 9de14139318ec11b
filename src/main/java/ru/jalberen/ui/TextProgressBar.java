package ru.jalberen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The recording progress bar of the audio note dialog (layout record).
 */
public class TextProgressBar extends ProgressBar {

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
