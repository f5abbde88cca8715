/*
 * Draws audio as a ring around the view centre, a quarter of the shorter side in radius, with a
 * bar and round tip for each sampled angle. prepare sets the sample count and amplitude array that
 * onSizeChanged and drawWave rely on, and onSizeChanged sets the ring and dot radii. Each
 * drawOverlay call stores the data and redraws.
 */
package app.visualizer3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.wave.BaseWaveView;

public class RadialWaveView extends BaseWaveView {
   private Rect clipBounds;
   private boolean drawLine;
   private float[] amplitudes;
   private int sampleCount;
   private Paint paint;
   private int dotRadius;
   private int radius;
   private boolean hasData;

   public RadialWaveView(Context context) {
      super(context);
      this.setDrawLine(true);
   }

   private void computeAmplitudes() {
      // Runs only after drawOverlay has supplied non-empty data; otherwise the previous
      // amplitudes, initially all zero, are kept.
      if (this.hasData && this.rawAudioBytes != null && this.rawAudioBytes.length != 0) {
         for(int index = 0; index < this.amplitudes.length; ++index) {
            // samples past the first 1024 bytes are treated as silent
            int sampleIndex = (int)Math.ceil(this.rawAudioBytes.length / this.sampleCount * (index + 1));
            int magnitude = sampleIndex < 1024 ? (byte)(Math.abs(this.rawAudioBytes[sampleIndex]) + 128) * this.radius / 128 : 0;
            this.amplitudes[index] = (float)(-magnitude);
         }

      }
   }

   @Override
   public void drawOverlay(byte[] rawData, Canvas canvas, int height, int width, int topPadding) {
      this.hasData = true;
      super.rawAudioBytes = rawData;
      this.drawWave(canvas);
   }

   @Override
   public void prepare() {
      // For example, 240 at density 1; the floor of 30 keeps the angle step at most 12 degrees.
      this.sampleCount = (int)(this.density * 240.0F);
      if (this.sampleCount < 30) {
         this.sampleCount = 30;
      }

      this.amplitudes = new float[this.sampleCount];
      this.clipBounds = new Rect();
      this.setAnimationSpeed(this.speed);
      // The base class paint draws both the ring and the bars.
      super.paint.setAntiAlias(true);
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
   }

   public void drawWave(Canvas canvas) {
      canvas.getClipBounds(this.clipBounds);
      this.computeAmplitudes();

      // One dot every 360/sampleCount whole degrees. y is subtracted because screen y grows
      // downward, so angles run counter-clockwise.
      for(int angle = 0; angle < 360; angle += 360 / this.sampleCount) {
         canvas.drawCircle((float)((double)(this.getWidth() / 2) + Math.cos((double)angle * 3.141592653589793 / 180.0) * (double)this.radius), (float)((double)(this.getHeight() / 2) - Math.sin((double)angle * 3.141592653589793 / 180.0) * (double)this.radius), (float)this.dotRadius, super.paint);
      }

      for(int angle = 0; angle < 360; angle += 360 / this.sampleCount) {
         // Maps the angle back to its slot; for example, with 30 samples, 24 degrees reads slot 2.
         // A zero amplitude draws no bar.
         if (this.amplitudes[angle * this.sampleCount / 360] != 0.0F) {
            canvas.save();
            // Rotating by minus the angle lets each bar be drawn along the x axis from the ring's
            // right edge and still land on its dot's angle.
            canvas.rotate((float)(-angle), (float)this.getWidth() / 2.0F, (float)this.getHeight() / 2.0F);
            float startX = (float)(this.getWidth() / 2 + this.radius);
            float centerY = (float)(this.getHeight() / 2);
            canvas.drawRect(startX, centerY - (float)this.dotRadius, startX + this.amplitudes[angle * this.sampleCount / 360], centerY + (float)this.dotRadius, super.paint);
            canvas.drawCircle(startX + this.amplitudes[angle * this.sampleCount / 360], centerY, (float)this.dotRadius, super.paint);
            canvas.restore();
         }
      }
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // For example, 270 for a 1080 by 1920 view.
      this.radius = Math.min(width, height) / 4;
      // For example, radius 270 and 240 samples give 540 × sin(π/720) ≈ 2.36, which is truncated
      // to 2.
      this.dotRadius = Math.abs((int)((double)(this.radius * 2) * Math.sin(3.141592653589793 / (double)this.sampleCount / 3.0)));
   }

   public void setDrawLine(boolean drawLine) {
      this.drawLine = drawLine;
   }
}
