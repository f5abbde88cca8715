/*
 * Animates a row of vertical bars from spectrum frames. update kicks bars through applyLevels and
 * spread, which set a velocity for each bar. Each draw first runs stepBars to move every level by
 * its velocity, then paints the bars. barData keeps one row per bar, with the height in column
 * levelIndex and the velocity in column velocityIndex. The static MainVisualizer.timeScale scales
 * both the step and the decay, and the listener gets a loudness figure on every update.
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

public class BarRenderer3 extends BaseRenderer {

	float[][] barData;
	float barWidth = 1;
	Context context;
	private float maxGain = 50;
	private float scale;
	private int peakHold = 5;
	private int velocityIndex = 1;
	private int levelIndex = 0;


	/**
	 * count is set before configure because allocate divides by it, and initPaint runs first so
	 * that allocate has a paint. configure takes config_width in its first slot, so config.x gets
	 * config_width and config.y gets strokeWidth_.
	 */
	public BarRenderer3(Context context, int strokeWidth_, int config_width, float configScale, int trackLength, AnimationParams animParams) {
		MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
		this.config = new BoardConfig(config_width, config_width, strokeWidth_, strokeWidth_, 255, 255, configScale, configScale, animParams);
		this.count = trackLength;
		this.scale = 1;
		this.context = context;
		initPaint();
		configure(config_width, strokeWidth_, configScale, trackLength);
	}


	@Override
	public void update(float[] musicData) {

		applyLevels(musicData, true);
	}


	@Override
	public void draw(Canvas canvas) {
		if (colors.enabled == true) {
			stepBars();
			super.draw(canvas);
			// The bar width is worked out again only when sizeScale crosses 1 in either direction.
			// Bars sit two widths apart, so the width is half of each slot.
			if (MainVisualizer.sizeScale != 1 && scale == 1) {
				scale = MainVisualizer.widthScale;
				barWidth = config.width * scale / (count * 2);
				paint.setStrokeWidth(barWidth);
			} else if (MainVisualizer.sizeScale == 1 && scale != 1) {
				scale = MainVisualizer.widthScale;
				barWidth = config.width * scale / (count * 2);
				paint.setStrokeWidth(barWidth);
			}
			float baseWidth = totalWidth() / (canvas.getWidth() * scale);
			if (sizeFactor == 0) {
				sizeFactor = 1;
			}
			float amplitude = 1;
			for (int i = 0; i < count; i++) {
				amplitude = barData[i][levelIndex] * scale * baseWidth * sizeFactor * strokeScale;
				// When mirrored, bars past the middle copy their partner counted from the end:
				// with count 10, bar 6 shows bar 4's level.
				if (mirrored && i > count / 2) {
					amplitude = barData[count - i][levelIndex] * scale * baseWidth * sizeFactor * strokeScale;
				}
				float startX = (BaseBoard.touchX + config.x) * scale + i * barWidth * 2;
				float startY = (BaseBoard.touchY + config.y) * scale;
				canvas.drawLine(startX + barWidth, startY, startX + barWidth, startY - barWidth - amplitude, paint);
			}
		}


	}

	@Override
	public void allocate() {
		barWidth = config.width / (count * 2);
		paint.setStrokeWidth(barWidth);
		barData = new float[count][2];
	}



	@Override
	public void setListener(SpeedListener listener) {
		this.listener = listener;
	}

	@Override
	public void configure(int strokeWidth, int config_width, float configScale, int trackLength) {
		this.config.x = strokeWidth;
		config.y = config_width;
		config.width = configScale;
		MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
		allocate();
	}


	public void applyLevels(float[] fft, boolean notOn) {
		int count = 0;
		// Every fifth bin from 50 on kicks one bar
		for (int i = 0; i < this.count - 2; i++) {
			// Bar i reads bin i*5+50, so fft needs more than (count-3)*5+50 entries. With count
			// 20, bins 50 to 135 kick bars 1 to 18, since spread gets the running count i+1.
			int index = i * 5 + 50;
			count++;
			if (fft[index] > 0) {
				int level = (int) Math.abs(fft[index]);
				// The bin is zeroed in the caller's array, so the loudness sum below leaves out
				// every bin that was read here.
				fft[index] = 0;
				// && binds before ||. For the first 30 bars a level above 5 is cut to 5, while
				// later bars keep levels 6 to 10 and only levels above 10 are cut. Levels 0 and 1
				// kick nothing.
				if (level > 5 && i < 30 || level > 10) {
					level = 5;
				}
				if (level > 1) {
					spread(count, level, 1);
				}
			}
		}
		float state = 0;
		for (int i = 0; i < fft.length; i++) {
			state += Math.abs(fft[i]);
		}
		// If the peak truncates to more than 6, which takes a sum of 2100 or more, every bar gets
		// a level-1 kick.
		float peak = state / 300;
		if (listener != null) {
			listener.onSpeedChanged(peak);
		}
		if ((int) peak > 6) {
			spread(0, 1, this.count);
		}
		return;
	}

	public void spread(int startOffset, int level, int spreadCount) {
		if (spreadCount > 2) {
			int compensation = count / spreadCount;
			for (int i = 0; i < spreadCount; i++) {
				int index = i + startOffset;
				if (index >= count) {
					return;
				}
				double t = (i * 1f / spreadCount * 180);
				double sine = Math.abs(Math.sin(Math.toRadians(t)));
				// A bar already taller than about 15 times the level is slowed by
				// level*0.3*timeScale instead of being handed the level as its velocity. For level
				// 1 that line is 15.15.
				if (barData[index][levelIndex] > (level + .01) * 15) {
					barData[index][velocityIndex] = (float) (barData[index][velocityIndex] - (level * .3 * MainVisualizer.timeScale));
				} else {
					barData[index][velocityIndex] = (float) level;
				}
			}
			return;
		}
		// Spread counts of 1 or 2 touch only the bar at startOffset. With level 5, a bar above
		// 65.13 loses 2.5 velocity, and a lower one gets velocity 5.
		if (barData[startOffset][levelIndex] > (level + .01) * 13) {
			barData[startOffset][velocityIndex] = barData[startOffset][velocityIndex] - level * .5f;
		} else {
			barData[startOffset][velocityIndex] = (float) level;
		}
	}

	public float totalWidth() {
		return count * barWidth * 2;
	}

	public void decayBar(int i) {
		barData[i][velocityIndex] = barData[i][velocityIndex] - (MainVisualizer.timeScale * 1);
	}

	public void initPaint() {
		this.mirrored = false;
		colors = new ColorScheme();
		paint = new Paint();
		paint.setColor(colors.color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(MainVisualizer.featureEnabled);
		paint.setStrokeWidth(barWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}


	// Moves every bar by its velocity and lets the velocity decay
	public void stepBars() {
		try {
			for (int i = 0; i < this.count; i++) {
				if (barData[i][levelIndex] > 0 || barData[i][velocityIndex] > 0) {
					// A step that would leave the level below 1 sets it to 0 and keeps the
					// velocity, so the bar waits for its next kick. With timeScale 2 and a kick of
					// 5, the level goes 10, 16, 18, 16, 10, then 0.
					if ((barData[i][velocityIndex] * MainVisualizer.timeScale) + barData[i][levelIndex] < 1) {
						barData[i][levelIndex] = 0;
					} else {
						barData[i][levelIndex] = barData[i][levelIndex] + (barData[i][velocityIndex] * MainVisualizer.timeScale);
						decayBar(i);
					}
				}
			}
		} catch (Exception e) {
		}
	}



}
