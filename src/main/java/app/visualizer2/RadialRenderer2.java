/*
 * Draws bars that point outward from a circle around the board position, one bar every reflection
 * degrees starting at startOffset. update runs smooth, which first calls adjustGain to raise
 * growth and signal the listener. smooth then eases each spectrum bin into levels after
 * historyOffset leading slots, which it fills as a taper off the sixth slot. draw reads levels[i]
 * for bar i, so the first five bars show that taper, and it paints nothing while colors.enabled is
 * false.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class RadialRenderer2 extends BaseRenderer {

	float growth = 1;
	public float[] levels;
	float[][] spectrumHistory;
	Context context;
	private float gainLimit = 50;
	private float scale;
	private int ringSize = 5;
	private int startIndex = 1;
	private int sampleOffset = 0;
	int historyOffset = 5;
	boolean boostTail = false;
	public boolean fadeEnds = true;

	public RadialRenderer2(Context context, int strokeWidth, int config_width, float configScale, int trackLength, AnimationParams animParams) {
		MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
		this.config = new BoardConfig(config_width, config_width, strokeWidth, strokeWidth, 255, 255, configScale, configScale, animParams);
		this.scale = 1;
		this.context = context;
		// colors must exist before initPaint, which reads its color.
		colors = new ColorScheme();
		initPaint();
		configure(config_width, strokeWidth, configScale, trackLength);
	}

	@Override
	public void update(float[] musicData) {
		smooth(musicData, true);
	}


	@Override
	public void draw(Canvas canvas) {
		if (colors.enabled == true) {
			super.draw(canvas);
			// The stroke is worked out again whenever sizeScale crosses 1 in either direction,
			// using widthScale.
			if (MainVisualizer.sizeScale != 1 && scale == 1) {
				scale = MainVisualizer.widthScale;
				strokeWidth = config.width * scale / (count * gapFactor) * zoom;
				paint.setStrokeWidth(strokeWidth);
			} else if (MainVisualizer.sizeScale == 1 && scale != 1) {
				scale = MainVisualizer.widthScale;
				strokeWidth = config.width * scale / (count * gapFactor) * zoom;
				paint.setStrokeWidth(strokeWidth);
			}
			// baseWidth is the bars' total width as a share of the canvas width, and every
			// amplitude is multiplied by it.
			float baseWidth = totalWidth() / (canvas.getWidth() * scale);
			if (sizeFactor == 0) {
				sizeFactor = 1;
			}

			float amplitude = 1;
			canvas.save();
			float centerX = (BaseBoard.touchX + config.x) * scale;
			float radius = config.width * scale;
			float centerY = (BaseBoard.touchY + config.y) * scale;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < count; i++) {
				if (levels != null) {
					amplitude = levels[i] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale;
					if (fadeEnds) {
						// The last three bars fade out
						if (i == count - 3) {
							// All three end bars reuse levels[count-4], at a half, a fifth and a
							// tenth, so count must be at least 4.
							amplitude = levels[i - 1] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 2;
						} else if (i == count - 2) {
							amplitude = levels[i - 2] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 5;
						} else if (i == count - 1) {
							amplitude = levels[i - 3] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 10;
						}
					}
					// When mirrored, bars past the middle repeat the first ones: with count 20,
					// bar 11 shows levels[1].
					if (mirrored && i > count / 2) {
						amplitude = levels[i - (count / 2)] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale;
						if (fadeEnds) {
							if (i == count - 3) {
								amplitude = levels[i - 1 - (count / 2)] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 2;
							} else if (i == count - 2) {
								amplitude = levels[i - 2 - (count / 2)] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 5;
							} else if (i == count - 1) {
								amplitude = levels[i - 3 - (count / 2)] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale / 10;
							}
						}
					}
					// The angle is i*reflection+startOffset in degrees, so with reflection 1 and
					// startOffset 0 the bars cover count degrees from the positive x axis. They
					// run clockwise on screen, since y grows downward. Each line starts on the
					// circle and ends strokeWidth/3 past the amplitude, so a silent bar still
					// shows a stub.
					canvas.drawLine((float) (centerX + radius * Math.cos(Math.toRadians(i * reflection + startOffset))), (float) ((centerY + radius * Math.sin(Math.toRadians(i * reflection + startOffset)))),
							(float) (centerX + (radius + amplitude + strokeWidth / 3) * Math.cos(Math.toRadians(i * reflection + startOffset))),
							(float) (centerY + (radius + amplitude + strokeWidth / 3) * Math.sin(Math.toRadians(i * reflection + startOffset))), paint);
				}
			}
			canvas.restore();
		}
	}

	@Override
	public void allocate() {
		// With gapFactor 1.5, each stroke is config.width over 1.5 times the bar count, times
		// zoom. Replacing levels restarts the easing from zero.
		strokeWidth = (config.width / (count * gapFactor) * zoom);
		paint.setStrokeWidth(strokeWidth);
		levels = new float[historyOffset + count];
		spectrumHistory = new float[count][2];
	}

	@Override
	public void setListener(SpeedListener listener_) {
		listener = listener_;
	}


	@Override
	public void configure(int strokeWidth, int config_width, float configScale, int trackLength) {
		// gapFactor is set before allocate divides by it.
		this.gapFactor = 1.5f;
		this.config.x = strokeWidth;
		this.count = trackLength;
		this.config.y = config_width;
		config.width = configScale;
		MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
		allocate();
	}


	public void smooth(float[] fft, boolean notOn) {
		adjustGain(fft);
		float boost = 1;
		float a = 1;
		// The loop runs over all of fft. A bin whose slot would pass the end of levels throws, and
		// the catch skips it, so only the first count bins are used.
		for (int j = 0; j < fft.length; j++) {
			try {
				if (j > 200) {
					a = 4;
				}
				if (boostTail && j > 120) {
					boost = 2;
				}
				// Levels fall by a third of the gap and rise by half of it
				if ((levels[j + historyOffset] > fft[j])) {
					levels[j + historyOffset] = levels[j + historyOffset] - (((levels[j + historyOffset] - (fft[j]))) / 3f);

				} else {
					// With a at 1, a rise covers half the gap: level 2 with bin 10 gives 6. Past
					// bin 200, a is 4 and the same step gives 18. boostTail is false, so boost
					// stays 1.
					levels[j + historyOffset] = levels[j + historyOffset] + ((fft[j] - (levels[j + historyOffset])) / 2f * a * boost);
				}
			} catch (Exception e) {
			}
		}
		// The leading slots taper off from the sixth one
		levels[0] = (levels[1] = (levels[2] = (levels[3] = (levels[4] = levels[5] * .8f) * .8f) * .6f) * .6f) * .5f;


		return;
	}

	/**
	 * Counts bins above 5. Each threshold only raises growth, never lowers it. The mean level
	 * drives the speed.
	 */
	public void adjustGain(float[] fft) {
		int normalized = 0;
		float sum = 0;
		for (int y = 0; y < fft.length; y++) {
			sum += fft[y];
			if (fft[y] > 5) {
				normalized++;
			}
		}
		// Only a count above 190 sets growth outright. Each lower tier applies only when growth is
		// at or below it, so growth 1.02 with 80 loud bins stays 1.02.
		if (normalized > 190) {
			growth = 1.04f;
		} else if (normalized > 150 && growth <= 1.03f) {
			growth = 1.03f;
		} else if (normalized > 100 && growth <= 1.02f) {
			growth = 1.02f;
		} else if (normalized > 70 && growth <= 1.01f) {
			growth = 1.01f;
		} else if (normalized > 50 && growth <= 1.008f) {
			growth = 1.008f;
		}
		// Only a mean of 10 or more signals the listener, always with 10, and there is no null
		// check, so a listener must be set first. An empty fft makes the mean NaN, which casts to
		// 0.
		if ((int) (sum / fft.length) >= 10) {
			listener.onSpeedChanged(10);
		}
		VisualUtils.logInt((int) (sum / fft.length));
	}


	public float totalWidth() {
		return count * strokeWidth;
	}


	public void initPaint() {
		this.mirrored = false;
		paint = new Paint();
		paint.setColor(colors.color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(MainVisualizer.featureEnabled);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}


}
