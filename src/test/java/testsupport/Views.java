package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.util.ReflectionHelpers;

public final class Views {
    private Views() {
    }

    /** The address of the first VideoView in the tree, or null (the shadow does not record it). */
    public static String videoUri(View v) {
        if (v instanceof VideoView) {
            Object uri = ReflectionHelpers.getField(v, "mUri");
            return uri == null ? null : uri.toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String found = videoUri(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
