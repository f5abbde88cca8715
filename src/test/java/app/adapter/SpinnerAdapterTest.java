package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdapterTest {
    @Test
    public void rowsShowTheLabelsAndIdsAreThePositions() {
        Application app = RuntimeEnvironment.getApplication();
        SpinnerAdapter adapter = new SpinnerAdapter(app, Arrays.asList(
                new SpinnerAdapter.SpinnerItem("25 fps", 25), new SpinnerAdapter.SpinnerItem("50 fps", 50)));
        FrameLayout parent = new FrameLayout(app);
        assertEquals(2, adapter.getCount());
        assertEquals("50 fps", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        assertEquals("25 fps", ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString());
        assertEquals(1, adapter.getItemId(1));
    }
}
