/*
 * Abstract base for visualizer render effects: subclasses reset their state, draw a frame from
 * audio bytes and apply theme colours, while the constructor keeps none of its arguments.
 */
package app.visualizer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.videoencoder.VisualizerView;
import app.theme.ThemeStyle;

public abstract class Effect {

    public Effect(int width,Context context, Paint paint, VisualizerView board){

    }

    public abstract void reset();

    public abstract void draw(Canvas canvas, byte[] bytes, int i);

    public abstract void applyColors(ThemeStyle t);


}
