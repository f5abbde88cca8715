/*
 * Draws a spectrum as a wavy curve around a circle: each level pushes a point outward from the
 * base radius, and successive points are joined with cubic Bézier segments. update runs process,
 * which reports the low-bin peak to the listener, eases a smoothed array toward the input with
 * faster rises in upper bins, tapers both ends and averages neighbors into levels. draw reads
 * levels and recomputes the stroke width when MainVisualizer.sizeScale switches to or from 1. It
 * can clip out the circle's interior and add a half-turn copy when mode is 1 and mirrored is set.
 * configure must run first, since allocate sizes smoothed from count.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class CircleWaveRenderer extends BaseRenderer {

private float zoomScale;
Context context;

public CircleWaveRenderer(Context c, int x, int y, float zoom, int count, AnimationParams params) {
	MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
	this.config = new BoardConfig(y, y, x, x, 255, 255, zoom, zoom, params);
	zoomScale = 1f;
	this.context = c;
	colors = new ColorScheme();

	initPaint();
	// Arguments go as (y, x), so config.x gets the constructor's y; initPaint ran first so
	// allocate has a paint to size.
	configure(y, x, zoom, count);
}

public float strokeScale2;

public boolean mirrored2 = false;
public boolean smoothing = false;
public boolean visible = true;
public boolean rotating = false;
/**
 * Whether the wave curves are drawn.
 */
public boolean interpolate = true;
/**
 * Number of neighboring samples to average into each displayed point (blur).
 */
public int smoothWindow = 4;
/**
 * Clip away the inside of the circle before drawing the wave.
 */
public boolean clipInner = false;
/**
 * Divisor for how quickly the smoothed levels follow the input.
 */
public float decayRate = 4f;
public float[] smoothed;
public float[] levels;
int offset2 = 3;
boolean boostHighs = true;
public boolean pinTail = true;

// Smoothing helper (simple moving average)
public static float[] smooth(float[] data, int window) {
	// A window of 1 or less hands back the same array, not a copy.
	if (window <= 1) return data;
	float[] out = new float[data.length];
	// The range runs from i - half to i + half, so window 4 averages five samples in the interior
	// and three at either end; cnt never reaches zero because k = i is always in range.
	int half = window / 2;
	for (int i = 0; i < data.length; i++) {
		float sum = 0;
		int cnt = 0;
		for (int k = i - half; k <= i + half; k++) {
			if (k < 0 || k >= data.length) continue;
			sum += data[k];
			cnt++;
		}
		out[i] = sum / cnt;
	}
	return out;
}

@Override
public void update(float[] data) {
	process(data, true);
}

@Override
public void draw(Canvas canvas) {
	if (!colors.enabled) return;

	super.draw(canvas);

	// zoomScale also records which branch ran last, so the stroke width is only recomputed when
	// sizeScale moves to or from 1.
	if (MainVisualizer.sizeScale != 1 && zoomScale == 1f) {
		zoomScale = MainVisualizer.widthScale;
		this.strokeWidth = (config.width * zoomScale / (count * gapFactor)) * this.zoom;
		paint.setStrokeWidth(this.strokeWidth * strokeScale2);
	} else if (MainVisualizer.sizeScale == 1 && zoomScale != 1) {
		zoomScale = MainVisualizer.widthScale;
		this.strokeWidth = (config.width * zoomScale / (count * gapFactor)) * this.zoom;
		paint.setStrokeWidth(this.strokeWidth * strokeScale2);
	}

	// Unlike the bar renderer, span is divided by the scaled canvas width.
	float max = ((float) getSpan()) / (canvas.getWidth() * zoomScale);
	if (this.sizeFactor == 0) this.sizeFactor = 1f;

	canvas.save();

	float originX = (BaseBoard.touchX + config.x) * zoomScale;
	float originY = (BaseBoard.touchY + config.y) * zoomScale;
	// config.width holds the zoom passed to configure, so the base radius is that value times
	// zoomScale.
	float radius = config.width * zoomScale;


	paint.setStyle(Paint.Style.STROKE);
	// The later call wins, so the wave area is filled rather than outlined.
	paint.setStyle(Paint.Style.FILL);

	// Spreads count points over a full turn: 60 points give 6 degrees each.
	float stepAngle = 360f / count;

	int offset = this.startOffset;

	// Build the wave path
	Path wavePath = new Path();
	Path wavePath2 = new Path();
	boolean started2 = false;

	// Starts on the base circle one degree past offset, before the first curve's control points.
	wavePath.moveTo((float) (originX + (Math.cos(Math.toRadians(offset + 1))) * radius),
			(float) (originY + (Math.sin(Math.toRadians(offset + 1))) * radius));

	for (int i = 0; i < count; i++) {
		if (levels == null || !interpolate) continue;
		// Each segment reads levels[i + 2], so the last two indices start no segment; with count
		// 60 the final segment ends 59 * 6 = 354 degrees past offset.
		if (i >= count - 2) continue;

		float outerA = (levels[i]) * MainVisualizer.sizeScale * max * this.sizeFactor * strokeScale + radius;
		float nextOuterA = (levels[i + 1]) * MainVisualizer.sizeScale * max * this.sizeFactor * strokeScale + radius;
		float nextInnerA = (levels[i + 2]) * MainVisualizer.sizeScale * max * this.sizeFactor * strokeScale + radius;

		// Control points at successive angles, pushed out from the radius by the level
		float angleOuter = i * stepAngle + offset;
		float angleMid = (i + 1) * stepAngle + offset;
		float angleInner = (i + 2) * stepAngle + offset;

		float outerX = originX + (float) (outerA * Math.cos(Math.toRadians(angleOuter)));
		float outerY = originY + (float) (outerA * Math.sin(Math.toRadians(angleOuter)));
		float midX = originX + (float) (nextOuterA * Math.cos(Math.toRadians(angleMid)));
		float midY = originY + (float) (nextOuterA * Math.sin(Math.toRadians(angleMid)));
		float innerX = originX + (float) (nextInnerA * Math.cos(Math.toRadians(angleInner)));
		float innerY = originY + (float) (nextInnerA * Math.sin(Math.toRadians(angleInner)));

		// Segment i ends on the same point that segment i + 1 uses as its middle control point.
		wavePath.cubicTo(outerX,
				outerY,
				midX,
				midY,
				innerX,
				innerY);

		// If mode is not 1, wavePath2 stays empty and drawing it draws nothing.
		if (this.mode == 1 && mirrored) {
			// Same curve rotated by half a turn
			float angleOuter2 = i * stepAngle + (offset + 180);
			float angleMid2 = (i + 1) * stepAngle + (offset + 180);
			float angleInner2 = (i + 2) * stepAngle + (offset + 180);

			float outerX2 = originX + (float) (outerA * Math.cos(Math.toRadians(angleOuter2)));
			float outerY2 = originY + (float) (outerA * Math.sin(Math.toRadians(angleOuter2)));
			float midX2 = originX + (float) (nextOuterA * Math.cos(Math.toRadians(angleMid2)));
			float midY2 = originY + (float) (nextOuterA * Math.sin(Math.toRadians(angleMid2)));
			float innerX2 = originX + (float) (nextInnerA * Math.cos(Math.toRadians(angleInner2)));
			float innerY2 = originY + (float) (nextInnerA * Math.sin(Math.toRadians(angleInner2)));


			if (!started2) {
				// Starts the copy half a turn from wavePath's start point.
				wavePath2.moveTo((float) (originX + (Math.cos(Math.toRadians(offset + 181))) * radius),
						(float) (originY + (Math.sin(Math.toRadians(offset + 181))) * radius));
				started2 = true;
			}
			wavePath2.cubicTo(outerX2,
					outerY2,
					midX2,
					midY2,
					innerX2,
					innerY2);
		}
	}

	Region rgnInner = null;
	int saveCount = 0;
	if (clipInner) {
		// Exclude inner fill of the circle by subtracting a slightly inner circle
		Path innerCircle = new Path();
		// At 98% of the radius, the clip leaves a thin ring just inside the base circle drawn.
		float innerR = radius * 0.98f;
		innerCircle.addCircle(originX, originY, innerR, Path.Direction.CW);
		rgnInner = new Region();
		rgnInner.setPath(innerCircle, new Region((int) (originX - innerR), (int) (originY - innerR),
				(int) (originX + innerR), (int) (originY + innerR)));
		saveCount = canvas.save();
		// DIFFERENCE keeps only what lies outside innerCircle, so fill that crosses the center is
		// cut away.
		canvas.clipPath(innerCircle, Region.Op.DIFFERENCE);
	}


	canvas.drawPath(wavePath, paint);
	if (mirrored) {
		canvas.drawPath(wavePath2, paint);
	}

	if (clipInner) {
		// Undoes the clip's save; the outer restore then matches the save made before the path was
		// built.
		canvas.restoreToCount(saveCount);
	}
	canvas.restore();
}


@Override
public void allocate() {
	// Unscaled width; draw applies widthScale once sizeScale moves off 1.
	this.strokeWidth = (config.width / (count * gapFactor)) * this.zoom;

	paint.setStrokeWidth(this.strokeWidth * strokeScale2);
	// One slot per drawn point; process writes into it shifted by offset2.
	smoothed = new float[count];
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

// Falls toward the input by 1/decayRate, rises faster (boosted in the upper bins)
public void process(float[] data, boolean noPause) {
	reportPeak(data);
	float blowHigh = 1;
	float mulJump = 1;
	// Loops over every input bin, but smoothed has only count slots: writes at i + offset2 past
	// its end throw and the catch drops them, so input past index count - 4 is ignored.
	for (int i = 0; i < data.length; i++) {
		try {
			// blowHigh and mulJump are never reset within a call, so they stay raised for every
			// later bin.
			if (i > 140)
				blowHigh = 3;
			if (boostHighs && i > 120)
				mulJump = 2;


			if (smoothed[i + offset2] > data[i]) {
				// At decayRate 4 a fall closes a quarter of the gap: 8 toward 0 becomes 6.
				smoothed[i + offset2] = smoothed[i + offset2] - (smoothed[i + offset2] - data[i]) / (decayRate);
			} else {
				// At decayRate 4 a rise closes half the gap; past bin 120 with boostHighs it
				// closes the whole gap, and past 140 it moves six times the gap, e.g. 0 toward 10
				// lands at 30.
				smoothed[i + offset2] = smoothed[i + offset2] + (data[i] - smoothed[i + offset2]) / (decayRate / 2) * blowHigh * mulJump;
			}
		} catch (Exception ignored) {
		}
	}
	if (pinTail) {
		// Tapers the last three points down to zero so the curve's end returns to the base circle;
		// smoothed needs at least five entries.
		smoothed[smoothed.length - 3] = smoothed[smoothed.length - 4] / 2;
		smoothed[smoothed.length - 2] = smoothed[smoothed.length - 5] / 5;
		smoothed[smoothed.length - 1] = 0;
	}
	// Tapers the head the same way: slots 2 and 1 become 0.2 and 0.02 times slot 3, and slot 0
	// becomes zero.
	smoothed[1] = smoothed[2] = smoothed[3] * 0.2f;
	smoothed[1] *= 0.1f;
	smoothed[0] = 0;
	// With smoothWindow at 1 or less, levels becomes smoothed itself, so later process calls
	// change it in place.
	levels = smooth(smoothed, smoothWindow);
}

public void reportPeak(float[] data) {
	int count = data.length;
	float sum = 0;
	for (int i = 0; i < 8; i++) {
		// Keeps the largest of bins 0 to 7 and sends it to the listener on every update, so
		// setListener must come before the first update and data needs at least eight values.
		sum = Math.max(sum, data[i]);
	}
	listener.onSpeedChanged(sum);
}

public float getSpan() {
	return count * strokeWidth;
}

public void initPaint() {
	this.mirrored = false;
	// Stroke width runs at 0.3 of the per-point spacing.
	this.strokeScale2 = 0.3f;
	this.smoothWindow = 4;
	this.decayRate = 4f;

	colors = new ColorScheme();
	this.paint = new Paint();
	this.paint.setColor(colors.color);
	this.paint.setStyle(Paint.Style.FILL);
	this.paint.setAntiAlias(MainVisualizer.featureEnabled);
	this.paint.setStrokeWidth(this.strokeWidth * strokeScale2);
	this.paint.setStrokeCap(Paint.Cap.ROUND);
}


}
