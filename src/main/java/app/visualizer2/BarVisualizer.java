/*
 * Draws audio levels as a column of horizontal bars whose lengths follow the incoming sample
 * values. Then it draws the same bars again, flipped across the board's x position. update passes
 * each sample array to processSamples. When offset is nonzero, processSamples eases each bar's
 * stored height toward its sample. When offset is zero, it reports a level to the speed listener
 * instead, and draw applies velocity-driven decay through decayBars. newValues holds two columns
 * per bar, the height in column 0 and the velocity in column 1. configure and allocate size
 * newValues and barWidth from count and config.size.
 */
package app.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Array;

import app.board.BoardConfig;
import app.board.ColorScheme;
import app.falling.BoardConfig.SpeedListener;
import app.videoencoder.VisualUtils;
import app.animation.AnimationParams;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import calrador.photog.future.ir.visualizer.ver2.twolineHope;

public class BarVisualizer extends BaseRenderer {
  Context context;

  /**
   * Has count * 15 rows, but only updatePeak, through index + columnOffset, reaches rows at or
   * beyond count; every other loop stays below count.
   */
  float[][] newValues;
  float[] peaks;
  private int size = 5;
  float barWidth = 1;
  float gain = 1;
  private float maxHeight = 50;
  int screenWidth;
  private int height = 0;
  private int velocity = 1;

  /**
   * Returns its input unchanged, so every threshold and scaled value passed through it keeps its
   * literal value.
   */
  private float scaleValue(float h) {
    return h;
  }

  @Override
  public void update(float[] float2) {
    processSamples(float2, true);
  }

  @Override
  public void draw(Canvas canvas) {
    // Skips drawing altogether, including the decay step, while the color scheme is disabled.
    if (!colors.enabled) return;
    if (offset == 0) decayBars();
    // Insets the bars by a third of the shared screen width: for example, a width of 1080 gives
    // (int)(0.66 * 540) = 356.
    int breathGap = (int) (0.66f * twolineHope.screenWidth / 2.0f);

    float widthPercent = config.size;
    // Recomputes barWidth only when sizeScale and scaleFactor move into or out of 1 together, so
    // the stroke width changes once per switch rather than on every frame.
    if (MainVisualizer.sizeScale != 1 && scaleFactor == 1) {
      scaleFactor = MainVisualizer.widthScale;
      barWidth = (widthPercent * scaleFactor) / (count * 2);
      paint.setStrokeWidth(barWidth);
    } else if (MainVisualizer.sizeScale == 1 && scaleFactor != 1) {
      scaleFactor = MainVisualizer.widthScale;
      barWidth = (widthPercent * scaleFactor) / (count * 2);
      paint.setStrokeWidth(barWidth);
    }
    float totalStroke = totalWidth();

    float fullWidth = canvas.getWidth() * scaleFactor;
    // Because totalStroke is count * barWidth * 2, it equals config.size right after allocate; for
    // example, size 200 and count 20 give barWidth 5 and totalStroke 200.
    float widthMult = totalStroke / fullWidth;
    for (int i = 0; i < count; i++) {
      float offset = 0;

      // The local offset is always zero, so each bar sits 2 * barWidth below the previous one,
      // leaving a one-stroke gap between bars.
      float lastPosition = i * barWidth * 2 + offset;
      float lineHeight;

      // Resets a zero sizeFactor to 1 so that lineHeight is not forced to zero for every bar.
      if (sizeFactor == 0) {
        sizeFactor = 1;
      }

      lineHeight =
          newValues[i][height]
              * MainVisualizer.sizeScale
              * widthMult
              * sizeFactor
              * strokeScale;
      // Bars past the middle reuse the height of the bar mirrored across the middle: with count
      // 20, bar 15 takes bar 5's height.
      if (mirrored && i > count / 2)
        lineHeight =
            newValues[count - i][height]
                * MainVisualizer.sizeScale
                * widthMult
                * sizeFactor
                * strokeScale;

      // Each bar uses four entries, x1 y1 x2 y2, with equal y values, so every bar is horizontal
      // and longer heights move x2 further left.
      lineVertices[i * 4] =
          (BaseBoard.touchX + config.x - breathGap) * MainVisualizer.sizeScale;
      lineVertices[i * 4 + 1] =
          (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale
              + lastPosition
              + barWidth;
      lineVertices[i * 4 + 2] =
          (BaseBoard.touchX + config.x) * MainVisualizer.sizeScale
              - 1
              - (breathGap * MainVisualizer.sizeScale + lineHeight);
      lineVertices[i * 4 + 3] =
          (BaseBoard.touchY + config.y) * MainVisualizer.sizeScale
              + lastPosition
              + barWidth;
    }

    canvas.drawLines(lineVertices, paint);
    canvas.save();

    // Draw the same bars again, mirrored around the board's center.
    canvas.rotate(
        180,
        (BaseBoard.touchX + config.x) * MainVisualizer.sizeScale,
        (BaseBoard.touchY + config.y + (config.size / 2f)) * MainVisualizer.sizeScale);
    // Rotating by 180 and then scaling y by -1 about the same pivot gives an x-only flip, so the
    // copy is mirrored across the vertical line through the board's x position at the same
    // heights.
    canvas.scale(
        1.0f,
        -1.0f,
        (BaseBoard.touchX + config.x) * MainVisualizer.sizeScale,
        (BaseBoard.touchY + config.y + (config.size / 2f)) * MainVisualizer.sizeScale);

    canvas.drawLines(lineVertices, paint);

    canvas.restore();
    super.draw(canvas);
  }

  float[] lineVertices;
  int columnOffset;

  public BarVisualizer(
      Context context,
      int yPos,
      int xPos,
      float scale,
      int count,
      AnimationParams animationParams) {

    this.context = context;
    initState(count);
    // Both the constructor and configure derive timeScale from the capture interval; an interval
    // of 50000 gives 1.
    MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;

    // initState runs before config exists and does not read it; configure then fills config and
    // allocates the arrays for count.
    config =
        new BoardConfig(
            xPos, xPos, yPos, yPos, 255, 255, scale, scale, animationParams);

    configure(xPos, yPos, scale, count);
  }



  @Override
  public void allocate() {
    barWidth = config.size / (float) (count * 2);
    paint.setStrokeWidth(barWidth);
    peaks = new float[count];
    // Replaces the height and velocity tables, so any reconfigure clears all bar state.
    newValues = (float[][]) Array.newInstance(float.class, count * 15, 2);
  }



  @Override
  public void setListener(SpeedListener listener) {
    this.listener = listener;
  }

  @Override
  public void configure(int xPos, int yPos, float width, int count) {
    config.x = xPos;
    this.count = count;
    config.y = yPos;
    config.size = width;
    MainVisualizer.timeScale = 50000f / VisualizerVer1.captureInterval;
    allocate();
  }

  int frameCount;

  public void processSamples(float[] float2, boolean reset) {
    if (offset == 0) {
      columnOffset = 0;
      // Allocated fresh and zeroed, so the peak loop below finds no positive entries and calls
      // updatePeak only when peaks holds nonzero values.
      peaks = new float[float2.length];
      float average = 0;

      for (int i = 0, index = 1; i < count; i++, index++) {
        if (peaks[count / 10 + i] * 10 > 0) {
          int test = (int) Math.abs(peaks[count / 10 + i] * 10);
          if (test > 0) {
            if (test > 6) test = 6;
            updatePeak(index, test, 1);
          }
        }
      }
      for (int i = 0; i < float2.length; i++) {
        average += Math.abs(float2[i]);
      }
      // Divides the summed absolute samples by a fixed 300 rather than by the array length before
      // reporting the result to the listener.
      average = (average / 300f);
      if (listener != null) listener.onSpeedChanged(average);

    } else {

      // Calls listener without a null check, so a listener must be set before samples arrive while
      // offset is nonzero.
      checkOverload(float2);
      for (int i = 0; i < float2.length; i++) {
        float index = float2[i];

        if (i < count) {
          // Falling bars close 40% of the gap each call, for example 10 toward 5 gives 8. Rising
          // bars up to index 30 close 30% of the gap, for example 2 toward 12 gives 5. Rising bars
          // past index 30 jump straight to the sample.
          if (index < newValues[i][height]) {

            newValues[i][height] =
                (float) (newValues[i][height] -
                    (newValues[i][height] - index) * 0.4);
          } else if (index > newValues[i][height]) {
            if (i > 30) {
              newValues[i][height] = index;
            } else
              newValues[i][height] =
                  (float) (newValues[i][height] +
                      (index - newValues[i][height]) * 0.3);
          } else newValues[i][height] = index;
        }
      }
    }
  }

  public void updatePeak(int index, int test, int size) {
    if (size > 2) {
      int portion = count / size;
      for (int i = 0; i < size; i++) {
        if ((index + i) >= count) break;
        float t = (float) Math.abs(Math.sin(Math.toRadians(180 * (i / (float) size))));
        float point = test;
        if (newValues[index + i][height] > (point + 0.01) * 15.0) {
          newValues[i + index][velocity] = point * MainVisualizer.timeScale;
        } else {
          newValues[i + index][velocity] = point;
        }
      }
    } else {
      // Every sixth call moves columnOffset forward by four rows, so repeated calls push the
      // updated row further down newValues until processSamples resets columnOffset at offset
      // zero.
      frameCount++;
      int amount = count / 20;

      if (frameCount == 6) {
        frameCount = 0;
        columnOffset = columnOffset + 4;
      }

      // Compares the height with (test + 0.01) * 5: for test 4 the threshold is 20.05, and the
      // velocity becomes -1 above it and 2 otherwise.
      if (newValues[columnOffset + index][height]
          > (float) scaleValue((float) ((test + 0.01) * 5))) {
        newValues[index + columnOffset][velocity] = -0.25f * test;
      } else {
        newValues[index + columnOffset][velocity] = 0.5f * test;
      }
    }
  }

  public void checkOverload(float[] float2) {
    float sum = 0;
    // Averages only samples from index 40 onward and truncates the average to an int, so it
    // reports speed 10 once that average reaches 10.
    for (int i = 40; i < float2.length; i++) {
      sum += float2[i];
    }
    int average = (int) (sum / (float) (float2.length - 40));
    if (average >= 10) {
      listener.onSpeedChanged(10);
    }
  }

  public float totalWidth() {
    return count * barWidth * 2;
  }

  public void decayBar(int i, float mag) {
    // Scales the decrement by timeScale, the same factor decayBars applies when adding velocity to
    // height.
    newValues[i][velocity] -= scaleValue(mag) * MainVisualizer.timeScale;
  }

  float scaleFactor;

  public void initState(int count) {
    mirrored = false;
    colors = new ColorScheme();
    scaleFactor = 1;
    screenWidth = VisualUtils.getScreenWidth(context);
    peaks = new float[count];
    newValues = (float[][]) Array.newInstance(float.class, count * 15, 2);
    paint = new Paint();
    paint.setColor(colors.color);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(MainVisualizer.featureEnabled);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // Holds one x1 y1 x2 y2 group per bar, plus one spare entry that is left at zero.
    lineVertices = new float[(count * 4) + 1];
  }

  public void decayBars() {
    try {
      for (int i = 0; i < count; i++) {
        float bar = newValues[i][height];
        float barV = newValues[i][velocity];

        // Bars with no positive height or velocity are left alone. Bars whose height plus velocity
        // is under 0.5 are set to zero height and keep their velocity.
        if (bar > 0 || barV > 0) {
          if (bar + barV < scaleValue(0.5f)) {
            newValues[i][height] = 0;
          } else {
            // With timeScale 1, a height of 10 and a velocity of 2 give a height of 12. Since 12
            // is not above 15, the velocity then drops by 0.72 to 1.28.
            newValues[i][height] += scaleValue(newValues[i][velocity] * MainVisualizer.timeScale);
            float barHeight = newValues[i][height];

            if (barHeight > 3 * 5) {

              decayBar(i, barHeight * 0.05f);
            } else {
              decayBar(i, barHeight * 0.06f);
            }
          }
        }
      }
    } catch (Exception ignored) {

    }
  }
}
