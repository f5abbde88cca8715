package app.board;

import android.graphics.Color;

/**
 * The colour a renderer draws in, and whether it draws at all.
 */
public class ColorScheme {
    public int color = Color.WHITE;
    public boolean enabled = true;
    public boolean gradient;
}
