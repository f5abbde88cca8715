/*
 * Draws two facing columns of horizontal bars from spectrum frames. update eases each bin into
 * levels through smooth. draw paints each level twice: once growing left from the board's left
 * edge, and once growing right from its right edge with the rows reversed. levels has
 * historyOffset leading slots, which smooth fills as a taper off the sixth slot: a sixth slot of
 * 10 gives 8, 6.4, 3.84, 2.304 and 1.152. Bar i reads levels[i], so the first five bars show that
 * taper. reportPeak passes the loudest low bin to the listener on each update.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.animation.AnimationParams;
import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class MirrorRenderer extends BaseRenderer {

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
	boolean boostTail = true;
	public boolean fadeEnds = true;

	public MirrorRenderer(Context context, int strokeWidth, int config_width, float configScale, int trackLength, AnimationParams animParams) {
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
			// The stroke is worked out again only the first time sizeScale differs from 1 while
			// scale is still 1.
			if (MainVisualizer.sizeScale != 1 && scale == 1) {
				scale = MainVisualizer.widthScale;
				strokeWidth = config.width * scale / (count * gapFactor) * zoom;
				paint.setStrokeWidth(strokeWidth);
			}
			float baseWidth = totalWidth() / (canvas.getWidth() * scale);
			if (sizeFactor == 0) {
				sizeFactor = 1;
			}

			float amplitude = 1;
			canvas.save();
			float centerX = (BaseBoard.touchX + config.x) * scale;
			float radius = config.width * scale;
			float centerY = (BaseBoard.touchY + config.y) * scale;
			// A nonzero scaleBoost scales the whole drawing about a point at half the board width
			// and the board's vertical middle. The surrounding save and restore keep this scaling
			// away from later drawing.
			if (config.scaleBoost != 0) {
				canvas.scale(config.scaleX + config.scaleBoost, config.scaleY + config.scaleBoost, radius / 2,
						(BaseBoard.touchY + config.y + config.height / 2f) * MainVisualizer.sizeScale);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < count; i++) {
				if (levels != null) {
					amplitude = levels[i] * MainVisualizer.sizeScale * baseWidth * sizeFactor * strokeScale;
					if (fadeEnds) {
						// The last three bars fade out
						if (i == count - 3) {
							// The last three bars all reuse the level of bar count-4, at a half, a
							// fifth and a tenth, so count must be at least 4.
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
					// Left side grows leftwards top-down, right side grows rightwards bottom-up
					canvas.drawLine(centerX - radius / 2, centerY + i * strokeWidth * 3, centerX - radius / 2 - amplitude, centerY + i * strokeWidth * 3, paint);
					// Rows are three stroke widths apart. The right bar for i sits at row count-i,
					// so bar 0 is at the top on the left and at the bottom on the right.
					canvas.drawLine(centerX + radius / 2, centerY + (count - i) * strokeWidth * 3, centerX + radius / 2 + amplitude, centerY + (count - i) * strokeWidth * 3, paint);
				}
			}
			canvas.restore();
		}
	}

	@Override
	public void allocate() {
		// Replacing levels restarts the easing from zero.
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
		this.gapFactor = 2.2f;
		this.config.x = strokeWidth;
		this.count = trackLength;
		this.config.y = config_width;
		config.width = configScale;
		MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
		allocate();
	}


	public void smooth(float[] fft, boolean notOn) {
		reportPeak(fft);
		float boost = 1;
		float a = 2;
		// The second bound stops the loop after count bins, because levels has historyOffset slots
		// before the first bin.
		for (int j = 0; j < fft.length && j + historyOffset < levels.length; j++) {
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
					// With a at 2, a rise lands exactly on the bin's value. Past bin 120,
					// boostTail doubles it into an overshoot: level 3 with bin 9 gives 9, or 15. a
					// and boost stay raised for every later bin.
					levels[j + historyOffset] = levels[j + historyOffset] + ((fft[j] - (levels[j + historyOffset])) / 2f * a * boost);
				}
			} catch (Exception e) {
			}
		}
		// The leading slots taper off from the sixth one
		levels[0] = (levels[1] = (levels[2] = (levels[3] = (levels[4] = levels[5] * .8f) * .8f) * .6f) * .6f) * .5f;


		return;
	}

	public void reportPeak(float[] fft) {
		float maximum = 0;
		for (int y = 0; y < 8; y++) {
			// The maximum starts at 0, so eight negative bins report 0. fft needs at least 8
			// entries.
			maximum = Math.max(maximum, (fft[y] ));
		}
		// The listener is called without a null check, so setListener must run before the first
		// update.
		listener.onSpeedChanged(maximum);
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
