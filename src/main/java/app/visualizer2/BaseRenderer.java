package app.visualizer2;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import app.visualizer4.BaseState;
import app.visualizer4.StickerMotion;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * Shared state for the renderers. Subclasses must create config, colors and paint before draw or
 * setZoom runs.
 */
public abstract class BaseRenderer extends BaseState {
	public ColorScheme colors;
	public boolean inverted = false;
	public boolean mirrored;
	int channel;
	public boolean filtered = false;
	public int spread = 0;
	public float reflection = 1;
	public int offset = 0;
	public int startOffset = 0;
	public float sizeFactor = 1;
	public float strokeScale = 1;
	public android.graphics.Paint paint;
	public BoardConfig config;
	public float gapFactor;
	public int count;
	public float strokeWidth = 1;
	public boolean mono = false;
	public float decay;
	public int mode = 0;
	public float padTop, padLeft;
	public int width, height;
	public float zoom = 1;
	public SpeedListener listener;
	/** Multiplies the alpha draw works out; the editor's alpha bar sets it. */
	public float opacity = 1;
	/** Stroke width in pixels from the editor's thickness bar, given to the paint by applyThickness. */
	public int thickness;
	/** First band of the levels that smoothFrom passes on. */
	public int startIndex = 0;
	/** How far smoothFrom moves each band toward the mean of its neighbours, 0 to 1. */
	public float smoothing = 0;

	public abstract void update(float[] musicData);

	public abstract void allocate();

	public abstract void setListener(SpeedListener listener_);

	public abstract void configure(int height, int width, float velocity, int trackLength);

	/**
	 * Subclasses call this before drawing. The alpha is the lower of the animated alpha and the
	 * color's own, so neither can raise opacity.
	 * The opacity field then scales it, capped at 255.
	 */
	public void draw(Canvas canvas) {
		StickerMotion.applyMotion(config, config.animation, this.height, this.width, 1);
		paint.setAlpha(Math.min(config.alpha, Color.alpha(colors.color)));
		paint.setAlpha(Math.min(255, (int) (paint.getAlpha() * opacity)));
	}

	public void applyColor() {
		if (paint != null) {
			paint.setColor(colors.color);
		}
	}

	/**
	 * Returns null when rotation is off, so callers must handle a null matrix.
	 */
	public Matrix buildMatrix() {
		Matrix m = null;
		if (config.rotationEnabled) {
			m = new Matrix();
			float x = config.x,
					y = config.y * MainVisualizer.sizeScale,
					width = config.width * MainVisualizer.sizeScale,
					height = config.height * MainVisualizer.sizeScale;
			Camera c = new Camera();
			c.rotateY(config.rotationY);
			c.rotateX(config.rotationX);
			c.rotateZ(config.rotationZ);
			c.getMatrix(m);
			// Convert the camera rotation matrix to a canvas matrix, with the rotation origin at the view's center.
			float centerX = x * MainVisualizer.sizeScale + width / 2;
			float centerY = y + height / 2;
			// The pre and post translations make the camera rotation pivot on the view's center.
			// For example, x 100, width 200 and sizeScale 1 give a pivot x of 200.
			m.preTranslate(-centerX, -centerY);
			m.postTranslate(centerX, centerY);
			// preSkew acts on points before the centering shift, so the skew pivots on the canvas
			// origin.
			m.preSkew(config.skewX, config.skewY);
		}
		return m;
	}

	/**
	 * Overwrites the stored pitch and yaw, then rebuilds the matrix.
	 */
	public Matrix rotate(float yaw, float pitch) {
		config.rotationX = pitch;
		config.rotationY = yaw;
		return buildMatrix();
	}

	public void setZoom(float zoom_) {
		zoom = zoom_;
		// Unlike allocate, this also multiplies by sizeScale. Width 300, 60 bars, gapFactor 1.5,
		// zoom 2 and sizeScale 1 give about 6.67.
		strokeWidth = config.width / (count * gapFactor) * zoom * MainVisualizer.sizeScale;
		paint.setStrokeWidth(strokeWidth);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setChannel(int channel_) {
		channel = channel_;
	}

	public void setPadTop(int y) {
		padTop = y;
	}

	public void setPadLeft(int x) {
		padLeft = x;
	}

	/**
	 * Gives the paint the thickness, scaled like the board. A renderer that works its stroke out
	 * again (allocate, setZoom) replaces it.
	 */
	public void applyThickness() {
		paint.setStrokeWidth(thickness * MainVisualizer.sizeScale);
	}

	/**
	 * Takes a new width, height and size, works the stroke out again from them, then applies the
	 * thickness if one was set. Like configure, it restarts the eased levels.
	 */
	public void redraw(int width, int height, float size, int thickness) {
		config.width = width;
		config.height = height;
		config.size = size;
		this.thickness = thickness;
		allocate();
		if (thickness > 0) {
			applyThickness();
		}
	}

	/**
	 * The levels from startIndex on, each moved toward the mean of its two neighbours by
	 * smoothing; the end bands count themselves as the missing neighbour. 0, 10, 0 with smoothing
	 * 0.5 gives 5 for the middle band. Returns a new array, so the caller's levels stay as they are.
	 */
	protected float[] smoothFrom(float[] levels) {
		float[] out = new float[levels.length - startIndex];
		for (int i = 0; i < out.length; i++) {
			float band = levels[startIndex + i];
			float prev = i > 0 ? levels[startIndex + i - 1] : band;
			float next = i < out.length - 1 ? levels[startIndex + i + 1] : band;
			out[i] = band + smoothing * ((prev + next) / 2 - band);
		}
		return out;
	}
}
