package app.audio;

import android.content.res.Resources;

/**
 * dp to pixels with the system display density, e.g. 25 dp at density 3 gives 75 px.
 */
public class Dimens {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
