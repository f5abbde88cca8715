/*
 * Robolectric test that gives each of two radial renderers a flat 512-bin spectrum, quiet and then
 * loud. It records every value each renderer passes to its listener.
 */
package app.visualizer2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.animation.AnimationParams;

/** The two radial renderers of the snow boards report a loud spectrum's speed to the snow. */
@RunWith(RobolectricTestRunner.class)
public class RadialRenderersTest {

    @Test
    public void aLoudSpectrumSpeedsTheSnowAndAQuietOneDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        // As story_circle_two and CircleSmoothOneSide build them.
        BaseRenderer[] renderers = {
                new RadialLineRenderer(context, 500, 500, 400, 100, new AnimationParams(50)),
                new RadialRenderer2(context, 500, 500, 800, 500, new AnimationParams(50))};
        for (BaseRenderer renderer : renderers) {
            List<Float> speeds = new ArrayList<>();
            // A fresh list for each renderer keeps the counts of the two apart.
            renderer.setListener(speeds::add);
            float[] spectrum = new float[512];
            Arrays.fill(spectrum, 2);
            // With every bin at 2, the listener must not be called at all.
            renderer.update(spectrum);
            assertEquals(renderer.getClass().getSimpleName(), 0, speeds.size());
            Arrays.fill(spectrum, 20);
            renderer.update(spectrum);
            // With every bin at 20, it must be called exactly once, with 10.
            assertEquals(renderer.getClass().getSimpleName(), List.of(10f), speeds);
        }
    }
}
