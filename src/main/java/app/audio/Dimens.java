package app.audio;

import app.videoencoder.VisualUtils;

/**
 * dp to pixels with the system display density, e.g. 25 dp at density 3 gives 75 px.
 */
public class Dimens {

    public static int dpToPx(int dp) {
        return (int) VisualUtils.dpToPx(dp);
    }

    public static float dpToPx(float dp) {
        return VisualUtils.dpToPx(dp);
    }
}
