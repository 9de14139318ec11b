package ru.jalberen.main;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalberen.ECG.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EasyECGActivityTest {

    @Test
    public void startShowsTheMainButtons() {
        EasyECGActivity activity = Robolectric.setupActivity(EasyECGActivity.class);
        for (int id : new int[]{R.id.buttonShowNewExam, R.id.buttonExamsList, R.id.buttonSettings, R.id.buttonDeviceTest}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // no exam yet: the spacer stands where the Last exam button would be
        assertEquals(View.GONE, activity.findViewById(R.id.buttonShowLastExam).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonShowLastExamSpace).getVisibility());
    }
}
