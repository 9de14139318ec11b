/*
 * Checks the main screen right after start and the tap on its toolbar. With no exam recorded, the
 * Last exam button is gone and its spacer takes its place. The toolbar tap starts an activity
 * whose intent builds the About screen, which must show a version label and use the compat text
 * widget.
 */
package ru.jalberen.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalberen.ECG.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyECGActivityTest {

    @Test
    public void startShowsTheMainButtons() {
        EasyECGActivity activity = Robolectric.setupActivity(EasyECGActivity.class);
        // Each of the four main buttons must be visible.
        for (int id : new int[]{R.id.buttonShowNewExam, R.id.buttonExamsList, R.id.buttonSettings, R.id.buttonDeviceTest}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // no exam yet: the spacer stands where the Last exam button would be
        assertEquals(View.GONE, activity.findViewById(R.id.buttonShowLastExam).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonShowLastExamSpace).getVisibility());
    }

    @Test
    public void toolbarTapOpensTheAboutScreen() {
        EasyECGActivity activity = Robolectric.setupActivity(EasyECGActivity.class);
        activity.findViewById(R.id.toolbar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        TextView version = about.findViewById(R.id.about_version);
        // Only the label prefix is checked, so the test does not depend on the version value.
        assertTrue(version.getText().toString().contains(about.getString(R.string.version) + ": "));
        // the layout is inflated with the compat widgets
        assertTrue(version instanceof AppCompatTextView);
    }
}
