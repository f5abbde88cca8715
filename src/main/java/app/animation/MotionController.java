/*
 * Sways a canvas along a fixed keyframe path. Each draw moves a static offset by step toward 99 or
 * back toward 0 and turns round past either end. It then interpolates a pose at that offset and
 * concatenates a rotation, then a translation, onto the canvas. The sliders from createSliders
 * write scale, rotationDivisor and step directly, and reset restores those three but not the
 * offset or direction. All state is static, so every caller shares one motion.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingItem;

import kotlin.Triple;

import kotlin.collections.CollectionsKt;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

public final class MotionController {
    public static final MotionController INSTANCE = new MotionController();
    private static float offset;
    private static final float MAX_OFFSET = 99.0F;
    private static float step = 0.4F;
    private static float rotationDivisor = 10.0F;
    private static float scale = 1.0F;
    private static boolean forward = true;

    private MotionController() {
    }

    private static final void setScale(Object obj) {
        scale = ((Float) obj).floatValue();
    }

    private static final void setRotationDivisor(Object obj) {
        rotationDivisor = ((Float) obj).floatValue();
    }

    private static final void setStep(Object obj) {
        step = ((Float) obj).floatValue();
    }

    public final void draw(Canvas canvas) {
        // The offset moves before the bounds check, so it can pass either end by up to one step.
        // With step 0.4 it reaches about 99.2 before turning and dips to -0.4 at the bottom.
        if (forward) {
            offset += step;
        } else {
            offset -= step;
        }

        float current = offset;
        if (current > MAX_OFFSET) {
            forward = false;
        } else if (current < 0.0F) {
            forward = true;
        }

        Triple pose = this.interpolatePose(current);
        Matrix matrix = new Matrix();
        // Translation takes the pose's second component horizontally and its first vertically, scaled by both
        // scale and MainVisualizer.sizeScale.
        matrix.postRotate(((Number) pose.getThird()).floatValue() / rotationDivisor);
        matrix.postTranslate(((Number) pose.getSecond()).floatValue() * scale * MainVisualizer.sizeScale, ((Number) pose.getFirst()).floatValue() * scale * MainVisualizer.sizeScale);
        canvas.concat(matrix);
    }

    public final ArrayList createSliders() {
        ArrayList list = new ArrayList();
        // Each callback writes straight into a static field, so a slider change takes effect on
        // the next draw.
        list.add((new SettingItem(scale, "میزان حرکت", (obj) -> setScale(obj))).setMin(0).setMax(45).setDivider(10.0F));
        list.add((new SettingItem(rotationDivisor, "حرکت چرخش دوربین", (obj) -> setRotationDivisor(obj))).setMin(0).setMax(200).setDivider(10.0F));
        list.add((new SettingItem(step, "سرعت حرکت", (obj) -> setStep(obj))).setMin(0).setMax(100).setDivider(100.0F));
        return list;
    }

    public final void reset() {
        step = 0.4F;
        rotationDivisor = 10.0F;
        scale = 1.0F;
    }

    // Linearly interpolates between keyframe poses, one keyframe per 10 units of t
    public final Triple interpolatePose(float t) {
        List poses = CollectionsKt.listOf(new Triple[]{
                new Triple(1.0F, 1.0F, 0.0F),
                new Triple(-1.0F, -2.0F, -1.0F),
                new Triple(-3.0F, 0.0F, 1.0F),
                new Triple(3.0F, 2.0F, 0.0F),
                new Triple(1.0F, -1.0F, 1.0F),
                new Triple(-1.0F, 2.0F, -1.0F),
                new Triple(-3.0F, 1.0F, 0.0F),
                new Triple(3.0F, 1.0F, -1.0F),
                new Triple(-1.0F, -1.0F, 1.0F),
                new Triple(1.0F, 2.0F, 0.0F),
                new Triple(1.0F, -2.0F, -1.0F)
        });
        // For example, t = 45 gives index 4 and frac 0.5, halfway between keyframes 4 and 5. The
        // eleven keyframes cover t from 0 up to 100.
        float scaled = t / 10;
        // Clamping keeps index + 1 valid: t = 100 gives index 9 and frac 1, the last keyframe. A
        // small negative t truncates to index 0 with a negative frac.
        int index = Math.min((int) scaled, poses.size() - 2);
        float frac = scaled - (float) index;
        Triple p1 = (Triple) poses.get(index);
        Triple p2 = (Triple) poses.get(index + 1);
        // At t = 45, between keyframes 4 and 5, this yields x 0, y 0.5 and rotation 0.
        float x = ((Number) p1.getFirst()).floatValue() + (((Number) p2.getFirst()).floatValue() - ((Number) p1.getFirst()).floatValue()) * frac;
        float y = ((Number) p1.getSecond()).floatValue() + (((Number) p2.getSecond()).floatValue() - ((Number) p1.getSecond()).floatValue()) * frac;
        float rot = ((Number) p1.getThird()).floatValue() + (((Number) p2.getThird()).floatValue() - ((Number) p1.getThird()).floatValue()) * frac;
        return new Triple(x, y, rot);
    }
}
