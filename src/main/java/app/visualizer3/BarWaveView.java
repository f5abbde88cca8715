/*
 * Visualizer that draws a centred row of round-ended vertical bars whose heights follow byte audio
 * data. On the first frame it lays out bar spans across the width from a 5 dp bar and a 5 dp gap.
 * Each frame it averages the data with the previous frame, splits it into equal slices, one per
 * bar, and draws each slice's mean as a bar height. Bar colour starts random and is replaced by
 * the theme style's colour through setprop or applyProps.
 */
package app.visualizer3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.videoencoder.VisualizerView;

import app.theme.ThemeStyle;

import app.core.FloatPair;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BarWaveView extends VisualizerView {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private final Random random = new Random();
    private List points;
    private byte[] smoothedData;
    private final float barWidth;
    private int colorA;
    private int colorB;
    private final Paint paint;
    private final float dotWidth;
    private final float dotSpacing;
    private ThemeStyle tagproperty;

    public BarWaveView(Context context, String visuType) {
        super(context, visuType);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(visuType, "visuType");
        this.barWidth = 0.05F;
        this.colorA = this.getRandomColor();
        this.colorB = this.getRandomColor();
        ThemeStyle style = new ThemeStyle(this.getContext());
        style.index = -1;
        this.tagproperty = style;
        Paint barPaint = new Paint();
        barPaint.setColor(this.colorA);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
        this.paint = barPaint;
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        Intrinsics.checkNotNullExpressionValue(displayMetrics, "displayMetrics");
        // Unit 1 in TypedValue is dip, so 5 dp becomes 5 times the display density, for example 15
        // px at density 3.
        this.dotWidth = this.dpToPx(5.0F, displayMetrics);
        this.dotSpacing = this.dpToPx(5.0F, displayMetrics);
    }

    private final int getRandomColor() {
        // nextInt(224) gives 0 to 223, so each channel lies in 32 to 255 and the colour is never
        // near black.
        return Color.rgb(this.random.nextInt(224) + 32, this.random.nextInt(224) + 32, this.random.nextInt(224) + 32);
    }

    /**
     * Spans start at computeOffset and repeat every bar width plus gap. The first span is always
     * added; each later one is added only if it ends within size. For example, with size 100, bar
     * 10 and gap 10, the offset is 5 and the spans are 5–15, 25–35, 45–55, 65–75 and 85–95, so the
     * middle one is centred.
     */
    private final List buildPoints(int size) {
        int offset = this.computeOffset(size);
        List spans = (List)(new ArrayList());
        float start = (float)offset;
        float end = this.dotWidth + start;

        do {
            spans.add(new FloatPair(start, end));
            start = this.dotSpacing + end;
            end = this.dotWidth + start;
        } while(end <= (float)size);

        return spans;
    }

    /**
     * Takes the left edge of a span centred on size/2, modulo one period, as the first start. For
     * example, (50 − 5) mod 20 = 5. Integer halving drops an odd pixel.
     */
    private final int computeOffset(int size) {
        float half = (float)(size / 2);
        float width = this.dotWidth;
        return (int)((half - width / 2.0F) % (width + this.dotSpacing));
    }

    private final float dpToPx(float value, DisplayMetrics metrics) {
        return TypedValue.applyDimension(1, value, metrics);
    }

    /**
     * Maps a signed level from −128..127 to a fraction of the height, (level+128)/256, and insets
     * the bar equally top and bottom. For example, height 200 and level 0 give an inset of 50, so
     * the bar runs from topPadding+50 to topPadding+150.
     */
    private final void drawBar(int level, FloatPair span, Canvas canvas, int height, int width, int topPadding) {
        float barSpace = (float)height;
        float inset = (barSpace - (float)(level + 128) / 256.0F * barSpace) / 2.0F;
        canvas.drawRoundRect(new RectF(((Number)span.first()).floatValue(), (float)topPadding + inset, ((Number)span.second()).floatValue(), (float)(height + topPadding) - inset), 100.0F, 100.0F, this.paint);
    }

    public final ThemeStyle getTagproperty() {
        return this.tagproperty;
    }

    public final void setTagproperty(ThemeStyle style) {
        Intrinsics.checkNotNullParameter(style, "<set-?>");
        this.tagproperty = style;
    }

    @Override
    public ThemeStyle getTg() {
        return this.tagproperty;
    }

    @Override
    public void setprop(ThemeStyle tg) {
        Intrinsics.checkNotNullParameter(tg, "tagproperty");
        this.tagproperty = tg;
        this.applyProps(tg);
    }

    /**
     * Only the style's colour is used here; it replaces the random starting colour on the bar
     * paint before the style goes to the base class.
     */
    @Override
    public void applyProps(ThemeStyle tg) {
        Intrinsics.checkNotNullParameter(tg, "tagproperty");
        this.tagproperty = tg;
        this.paint.setColor(tg.color);
        super.applyProps(tg);
    }

    @Override
    public void drawOverlay(byte[] rawData, Canvas canvas, int height, int width, int topPadding) {
        byte[] fftPoints = rawData;
        Intrinsics.checkNotNullParameter(rawData, "rawData");
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Spans are built once from the first frame's width and reused afterwards.
        if (this.points == null) {
            this.points = this.buildPoints(width);
        }

        if (this.smoothedData == null) {
            // The first frame is used as it is and kept as the history.
            this.smoothedData = rawData;
        } else {
            // average with the previous frame to smooth the bars
            fftPoints = new byte[rawData.length];

            for(int index = 0; index < fftPoints.length; ++index) {
                byte[] previous = this.smoothedData;
                Intrinsics.checkNotNull(previous);
                // For example, previous −100 and current 50 give −25. Each frame must be no longer
                // than the one before, or indexing previous throws.
                fftPoints[index] = (byte)((previous[index] + rawData[index]) / 2);
            }

            this.smoothedData = fftPoints;
        }

        List areas = this.points;
        Intrinsics.checkNotNull(areas);
        // Bytes per bar, rounded down; for example, 1024 bytes over 5 bars gives 204. buildPoints
        // always returns at least one span, so the divisor is never zero. If there are more bars
        // than bytes, the result is 0 and no bar is drawn.
        int sampleSize = fftPoints.length / areas.size();
        int sum = 0;
        int count = 0;
        int barIndex = 0;

        for(int index = 0; index < fftPoints.length; ++index) {
            sum += fftPoints[index];
            if (++count == sampleSize) {
                List bars = this.points;
                Intrinsics.checkNotNull(bars);
                // Extra full slices after the last span are skipped. Because sum and count are not
                // reset in that case, no later bar is drawn.
                if (barIndex < bars.size()) {
                    int magnitude = sum / sampleSize;
                    this.drawBar(magnitude, (FloatPair)bars.get(barIndex), canvas, height, width, topPadding);
                    ++barIndex;
                    sum = 0;
                    count = 0;
                }
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
