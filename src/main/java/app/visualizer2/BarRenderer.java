/*
 * Turns a spectrum array into a row of round-capped vertical bars, each drawn once upward and once
 * as a half-turn copy below. update passes the data to process, which eases the per-bar levels
 * toward the input and may signal the speed listener. draw reads those levels and recomputes the
 * stroke width when the shared MainVisualizer.sizeScale switches to or from 1. configure sets
 * position, bar count and width and reallocates the level arrays, so it must run before update or
 * draw, and the listener must be set before the first update.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.videoencoder.VisualUtils;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class BarRenderer extends BaseRenderer {

float[][] barHistory;
float[] levels;

private float maxHeight = 50;
private int smoothSteps = 5;
private int step = 1;
private int offset = 0;
private float strokeScale3;
private float scale;
Context context;

public BarRenderer(Context c, int x, int y, float zoom, int count, AnimationParams params) {
	// Shared static value that each renderer constructor and configure call rewrites; a
	// captureInterval of 50 gives 1000.
	MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
	this.config = new BoardConfig(y, y, x, x, 255, 255, zoom, zoom, params);

	scale = 1;
	this.context = c;
	initPaint();
	// Arguments go in as (y, x), so config.x takes the constructor's y and config.y its x; the
	// call also reallocates levels and sets the real stroke width.
	configure(y, x, zoom, count);

}

@Override
public void update(float[] data) {
	process(data, true);
}

@Override
public void draw(Canvas canvas) {
	if (!colors.enabled) return;

	super.draw(canvas);

	// scale doubles as a flag: the first branch moves it off 1 and the second only runs once it
	// has moved, so the width is recomputed on a switch rather than every frame.
	if (MainVisualizer.sizeScale != 1 && scale == 1f) {
		scale = MainVisualizer.widthScale;
		this.strokeWidth = (config.width * scale / (count * gapFactor)) * this.zoom;
		paint.setStrokeWidth(this.strokeWidth * strokeScale3);
		VisualUtils.logDebug("first: " + scale + " " + this.strokeWidth + " objectProp.width" + config.width + " ");
	} else if (MainVisualizer.sizeScale == 1 && scale != 1) {
		scale = MainVisualizer.widthScale;
		this.strokeWidth = (config.width * scale / (count * gapFactor)) * this.zoom;
		paint.setStrokeWidth(this.strokeWidth * strokeScale3);
		VisualUtils.logDebug("sec: " + scale + " " + this.strokeWidth);
	}

	float bottomPad = VisualUtils.dpToPx(13) * MainVisualizer.sizeScale;

	float diff = VisualUtils.dpToPx(1) * MainVisualizer.sizeScale;

	// Bar heights scale by the row's total width over the canvas width, e.g. 64 bars of 5px on a
	// 1080px canvas give about 0.3.
	float max = ((float) getSpan()) / canvas.getWidth();
	if (this.sizeFactor == 0) this.sizeFactor = 1f;


	for (int i = 0; i < count; i++) {
		if (levels == null) continue;

		float a = levels[i] * scale * max * this.sizeFactor * strokeScale;

		// In mirrored mode the right half reuses the left levels in reverse: with count 64, bar 40
		// shows level 24.
		if (mirrored && i > count / 2) {
			a = levels[count - i] * scale * max * this.sizeFactor * strokeScale;
		}
		float x = (BaseBoard.touchX + config.x) * scale + (i * strokeWidth);
		float y = (BaseBoard.touchY + config.y) * scale;

		// Screen y grows downward, so the bar rises from y, and it starts one stroke width up so a
		// zero level still shows a short capped stub.
		canvas.drawLine(x + strokeWidth, y, x + strokeWidth, y - strokeWidth - a, this.paint);


		// Draw the same bar again rotated by half a turn
		canvas.save();
		// A half turn about (cx, cy) sends a point to (2cx - x, 2cy - y), so the copy hangs
		// downward from a base 2 * diff below y, with bar order reversed around a point bottomPad
		// past the row's right end.
		canvas.rotate(180f, (BaseBoard.touchX + config.x) * scale + getSpan() + bottomPad, y + diff);
		canvas.drawLine(x + strokeWidth, y, x + strokeWidth, y - strokeWidth - a, this.paint);
		canvas.restore();

	}
}

@Override
public void allocate() {
	// Uses the unscaled width; draw redoes this with widthScale once sizeScale differs from 1.
	this.strokeWidth = (config.width / (count * gapFactor)) * this.zoom;

	paint.setStrokeWidth(this.strokeWidth * strokeScale3);

	barHistory = new float[(int) count][2];
	// Fresh zeroed levels on every configure, so the bars restart from the floor.
	levels = new float[(int) count];
}

@Override
public void setListener(SpeedListener listener) {
	this.listener = listener;
}

@Override
public void configure(int x, int y, float zoom, int count) {
	this.gapFactor = 1f;
	this.config.x = x;
	this.count = count;
	this.config.y = y;
	this.config.width = zoom;
	MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
	allocate();
}

public void process(float[] dat, boolean noPause) {
	reportPeak(dat);
	for (int i = 0; i < count; i++) {
		// Skips the first 10 input bins, so data must hold at least count + 10 values.
		float actual = dat[i + 10];

		if (actual < levels[i]) {
			// Falls by 30% of the gap per update: level 10 with input 4 becomes 8.2.
			levels[i] = (float) (levels[i] - (levels[i] - actual) * .3);
		} else if (actual > levels[i]) {
			// Above index 20 bars jump straight to the input; lower bars close half the gap, e.g.
			// 2 toward 10 gives 6.
			if (i > 20)
				levels[i] = actual;
			else
				levels[i] = (float) (levels[i] + (actual - levels[i]) * .5);

		} else {
			levels[i] = actual;
		}
	}

}

/**
 * Fires onSpeedChanged(10) when the average of bins 40 and up, truncated, is at least 10; for example 12.7
 * becomes 12. With 40 bins or fewer the result casts to 0 and nothing fires.
 */
public void reportPeak(float[] data) {
	float sum = 0;
	for (int i = 40; i < data.length; i++) {
		sum += data[i];
	}
	float peak = (int) (sum / (data.length - 40));
	if (peak >= 10) {
		listener.onSpeedChanged(10f);
	}
}

public float getSpan() {
	return count * strokeWidth;
}

public void initPaint() {
	// Runs before configure, so the stroke width set here uses the earlier strokeWidth; allocate
	// sets it again.
	this.mirrored = false;
	this.strokeScale3 = 1f;
	colors = new ColorScheme();
	this.paint = new Paint();
	this.paint.setColor(colors.color);
	this.paint.setStyle(Paint.Style.FILL);
	this.paint.setAntiAlias(MainVisualizer.featureEnabled);
	this.paint.setStrokeWidth(this.strokeWidth * strokeScale3);
	this.paint.setStrokeCap(Paint.Cap.ROUND);
}


}
