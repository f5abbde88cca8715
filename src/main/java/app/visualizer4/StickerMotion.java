/*
 * Animates a board's entrance and exit one frame at a time. applyMotion switches on the
 * animation's effect type: with easeType 0 it nudges alpha, position or zoom from their current
 * values toward the board's base values, so each result depends on earlier frames; otherwise
 * stepBack moves animation.progress and the value is set from an eased curve. In both modes the
 * animation's lowerEdge and upperEdge for the frame, compared with the progress argument, decide
 * whether the board waits, enters, leaves or resets. applyWobble instead circles the board around
 * its base position while scaling the canvas, and createEffectOptions lists the selectable effect
 * codes.
 */
package app.visualizer4;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

import app.animation.Easings;

public abstract class StickerMotion {

    /**
     * Pairs a display label with the effect code that applyMotion switches on; code 0 matches no
     * case there.
     */
    public static class EffectOption {
        public String label;
        public int type;

        public EffectOption(String label, int type) {
            this.label = label;
            this.type = type;
        }
    }

    /**
     * Runs stepBack at the full rate of 1 progress unit per frame; cases 5 and 6 call stepBack
     * directly at 0.6 and 0.4, so their eased fades take about 167 and 250 frames to reach 100.
     */
    private static void advance(AnimationParams animation, int progressPercent, int frameIndex) {
        stepBack(animation, progressPercent, frameIndex, 1.0f);
    }

    // Moves, zooms or fades the board for one frame according to the animation's effect type.
    public static void applyMotion(app.board.BoardConfig board, AnimationParams animation, int frameIndex, int progress, int isUpDir) {
        // Only case 2 uses this, as the step toward baseX.
        int increment;
        // Board fields are changed in place and read back on the next frame, so this must run once
        // per frame, in order. Type 0 and unknown types leave the board untouched.
        switch (animation.type) {
            case 1:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Fade-in: outside the open interval between the two edges, alpha is forced to
                    // 0.
                    if (!(animation.lowerEdge(frame) >= progress) && !(animation.upperEdge(frame) <= progress)) {
                        // Exit window, the last 25 units before upperEdge: alpha shrinks by
                        // computeStep(alpha), e.g. 200 minus 30 gives 170, and it stops once it is
                        // 5 or less because the step becomes 0.
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            board.alpha = alpha - computeStep(alpha);
                            return;
                        }
                        // Entry: alpha grows by the bucketed remaining gap. From 0 toward 255 it
                        // rises by 30 up to 180, by 20 to 220, by 5 to 245 and by 1 to 250, then
                        // stops because a gap of 5 gives a step of 0.
                        if (animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            board.alpha = alpha + computeStep(board.maxAlpha - alpha);
                        }
                        return;
                    }
                    board.alpha = 0;
                    return;
                }
                advance(animation, progress, frameIndex);
                // Eased mode: alpha runs from startValue at progress 0 to maxAlpha at 100, and
                // stepBack later lowers progress, which fades it out again. E.g. startValue 0,
                // maxAlpha 255 and an eased value of 0.5 give 127.
                board.alpha = (int) (animation.startValue + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.maxAlpha - animation.startValue)));
                return;
            case 2:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Before the window the board waits at startX scaled by sizeScale.
                    if (animation.lowerEdge(frame) > progress) {
                        board.x = (int) (animation.startX * MainVisualizer.sizeScale);
                        return;
                    }
                    // Left of baseX the board is either sliding in or, in the exit window, sliding
                    // back out.
                    if (board.x < board.baseX) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            float x = board.x;
                            int startX = animation.startX;
                            // This compares x with the scaled start but measures the step from the
                            // unscaled startX; at or left of the scaled start, x jumps to -2000.
                            if (x > startX * MainVisualizer.sizeScale) {
                                board.x = x - computeScaledStep(x - startX, animation.step);
                                return;
                            }
                            board.x = -2000.0f;
                            return;
                        }
                        if (animation.upperEdge(frame) > progress) {
                            // With step 0 the board closes 30% of the gap while isUpDir times the
                            // gap exceeds 100, then moves by 10, then by 5. E.g. toward baseX 500
                            // from x 0 with isUpDir 1: +150 to 150, +105 to 255, +73 to 328. A
                            // negative isUpDir fails both tests and leaves a 5-unit creep, which
                            // can carry x past baseX.
                            if (animation.step == 0.0f) {
                                if (Math.abs(board.x - board.baseX) > animation.step) {
                                    float targetX = board.baseX;
                                    float x = board.x;
                                    if (isUpDir * (targetX - x) > 100.0f) {
                                        increment = (int) ((targetX - x) * 0.3d);
                                    } else {
                                        increment = (targetX - x) * ((float) isUpDir) > 10.0f ? 10 : 5;
                                    }
                                    board.x = x + increment;
                                } else {
                                    board.x = board.baseX;
                                }
                            } else if (Math.abs(board.x - board.baseX) > animation.step) {
                                board.x += MainVisualizer.sizeScale * animation.step;
                            } else {
                                board.x = board.baseX;
                            }
                        }
                        return;
                    }
                    // At or right of baseX nothing changes until the exit window.
                    if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                        float x = board.x;
                        board.x = x - computeScaledStep(x - animation.startX, animation.step);
                    }
                    return;
                }
                advance(animation, progress, frameIndex);
                // Eased slide from the unscaled startX to baseX.
                board.x = (float) (animation.startX + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.baseX - animation.startX)));
                return;
            case 3:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Vertical slide toward baseY; unlike case 2, animation.speed multiplies both
                    // the exit step and the entry step.
                    if (animation.lowerEdge(frame) > progress) {
                        board.y = (int) (animation.startY * MainVisualizer.sizeScale);
                        return;
                    }
                    if (board.y < board.baseY) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            float y = board.y;
                            int startY = animation.startY;
                            if (y > startY * MainVisualizer.sizeScale) {
                                board.y = y - computeStep(y - startY) * animation.speed;
                                return;
                            }
                            // At or past the scaled start, y drops by 10000 in one frame.
                            board.y = y - 10000.0f;
                            return;
                        }
                        if (animation.upperEdge(frame) > progress) {
                            float targetY = board.baseY;
                            float y = board.y;
                            // Same 30%/10/5 rule as case 2, scaled by speed; e.g. a gap of 400
                            // with speed 2 moves y by 240.
                            board.y = y + (isUpDir * (targetY - y) > 100.0f ? (int) ((targetY - y) * 0.3d) : (targetY - y) * ((float) isUpDir) > 10.0f ? 10 : 5) * animation.speed;
                        }
                        return;
                    }
                    // At or past baseY, the exit step here ignores speed.
                    if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                        float y = board.y;
                        board.y = y - computeStep(y - animation.startY);
                    }
                    return;
                }
                advance(animation, progress, frameIndex);
                board.y = (int) (animation.startY + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.baseY - animation.startY)));
                return;
            case 4:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Before the window the board sits at its base position, at 30% zoom and fully
                    // transparent.
                    if (animation.lowerEdge(frame) > progress) {
                        board.zoomX = 0.3f;
                        board.zoomY = 0.3f;
                        board.alpha = 0;
                        board.x = board.baseX;
                        board.y = board.baseY;
                        return;
                    }
                    // Position is pinned to base every frame, so the y offset applied in the exit
                    // window never accumulates.
                    board.x = board.baseX;
                    board.y = board.baseY;
                    if (board.zoomY < 1.0f) {
                        // Exit window: the zoom stretches wider than tall, y is set 2*sizeScale
                        // less than baseY, and alpha drops by 0.6 of the bucketed step, e.g. 200
                        // loses 18.
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            board.zoomX = (float) (board.zoomX + 0.15d);
                            board.zoomY = (float) (board.zoomY + 0.05d);
                            board.y -= MainVisualizer.sizeScale * 2.0f;
                            int alpha = board.alpha;
                            board.alpha = alpha - computeScaledStep(alpha, 0.6f);
                            return;
                        }
                        // Entry: alpha follows the zoom from before the step, and the zoom grows
                        // 0.05 per frame up to 0.6, then 0.01, so from 0.3 it takes about 6 plus
                        // 40 frames to reach 1.
                        if (animation.upperEdge(frame) > progress) {
                            float zoom = board.zoomY;
                            float zoomStep = zoom < 0.5f ? 0.05f : zoom < 0.6f ? 0.05f : 0.01f;
                            board.alpha = (int) (board.maxAlpha * zoom);
                            board.zoomX += zoomStep;
                            float newZoom = zoom + zoomStep;
                            board.zoomY = newZoom;
                            // Reaching 1 adds 0.002 more to zoomX only, leaving it slightly wider
                            // than zoomY; after that the growing branch no longer runs.
                            if (newZoom >= 1.0f) {
                                board.zoomX = (float) (board.zoomX + 0.002d);
                            }
                        }
                        return;
                    }
                    if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                        board.zoomX = (float) (board.zoomX + 0.15d);
                        board.zoomY = (float) (board.zoomY + 0.05d);
                        board.y -= MainVisualizer.sizeScale * 2.0f;
                        int alpha = board.alpha;
                        board.alpha = alpha - computeScaledStep(alpha, 0.6f);
                    }
                    return;
                }
                advance(animation, progress, frameIndex);
                board.x = board.baseX;
                board.y = board.baseY;
                // Eased zoom runs from 0.3 at progress 0 to 1.0 at 100, while alpha always uses
                // ease type 4 whatever easeType is.
                board.zoomX = (float) (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * 0.699999988079071d + 0.30000001192092896d);
                board.zoomY = (float) (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * 0.699999988079071d + 0.30000001192092896d);
                board.alpha = (int) (Easings.easeByType(4, animation.progress / 100.0f) * board.maxAlpha);
                return;
            case 5:
                // Fixed-step fade: outside the edges alpha is 0; exits subtract 8 times isUpDir
                // times speed and entries add 10 times it, clamped to 0 and 255. E.g. alpha 100
                // with isUpDir 1 and speed 1 exits to 92.
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    if (!(animation.lowerEdge(frame) >= progress) && !(animation.upperEdge(frame) <= progress)) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            if (alpha >= 0) {
                                float fadeStep = 8 * isUpDir;
                                float speed = animation.speed;
                                if (alpha - (fadeStep * speed) < 0.0f) {
                                    board.alpha = 0;
                                    return;
                                }
                                board.alpha = (int) (alpha - (fadeStep * speed));
                                return;
                            }
                        }
                        if (animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            if (alpha <= 255) {
                                float fadeStep = 10 * isUpDir;
                                float speed = animation.speed;
                                if (alpha + (fadeStep * speed) > 255.0f) {
                                    board.alpha = 255;
                                    return;
                                }
                                board.alpha = (int) (alpha + (fadeStep * speed));
                            }
                        }
                        return;
                    }
                    board.alpha = 0;
                    return;
                }
                stepBack(animation, progress, frameIndex, 0.6f);
                board.alpha = (int) (animation.startValue + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.maxAlpha - animation.startValue)));
                return;
            case 6:
                // Like case 5, but entry adds only isUpDir times speed per frame and runs only
                // while alpha is at most maxAlpha, still clamping at 255.
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    if (!(animation.lowerEdge(frame) >= progress) && !(animation.upperEdge(frame) <= progress)) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            if (alpha >= 0) {
                                float fadeStep = 8 * isUpDir;
                                float speed = animation.speed;
                                if (alpha - (fadeStep * speed) < 0.0f) {
                                    board.alpha = 0;
                                    return;
                                }
                                board.alpha = (int) (alpha - (fadeStep * speed));
                                return;
                            }
                        }
                        if (animation.upperEdge(frame) > progress) {
                            int alpha = board.alpha;
                            if (alpha <= board.maxAlpha) {
                                float fadeStep = isUpDir;
                                float speed = animation.speed;
                                if (alpha + (fadeStep * speed) > 255.0f) {
                                    board.alpha = 255;
                                    return;
                                }
                                board.alpha = (int) (alpha + (fadeStep * speed));
                            }
                        }
                        return;
                    }
                    board.alpha = 0;
                    return;
                }
                stepBack(animation, progress, frameIndex, 0.4f);
                board.alpha = (int) (animation.startValue + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.maxAlpha - animation.startValue)));
                return;
            case 7:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Mirror of case 2 from the other side: the board waits at the scaled startX
                    // and moves toward lower x while x exceeds baseX.
                    if (animation.lowerEdge(frame) > progress) {
                        board.x = animation.startX * MainVisualizer.sizeScale;
                        return;
                    }
                    if (board.x > board.baseX) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            float x = board.x;
                            int startX = animation.startX;
                            // At or below the scaled start, x jumps 2000 higher.
                            if (x > startX * MainVisualizer.sizeScale) {
                                board.x = x - computeScaledStep(x - startX, animation.step);
                                return;
                            }
                            board.x = x + 2000.0f;
                            return;
                        }
                        if (animation.upperEdge(frame) > progress) {
                            if (animation.step == 0.0f) {
                                float x = board.x;
                                float targetX = board.baseX;
                                // The 30% branch needs a gap over 200, not 100 as in case 2. E.g.
                                // from x 1000 toward baseX 400 with isUpDir 1: -180, -126, -88,
                                // -61, then 10 per frame once the gap is 145.
                                int shift = (x - targetX) * ((float) isUpDir) > 200.0f ? (int) ((x - targetX) * 0.3d) : (x - targetX) * ((float) isUpDir) > 10.0f ? 10 : 5;
                                VisualUtils.logDebug(board.x + " " + shift);
                                board.x -= shift;
                            } else if (Math.abs(board.x - board.baseX) > animation.step) {
                                board.x -= MainVisualizer.sizeScale * animation.step;
                            } else {
                                board.x = board.baseX;
                            }
                        }
                        return;
                    }
                    // At or below baseX, the exit window raises x by 10 per frame.
                    if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                        board.x += 10.0f;
                    }
                    return;
                }
                advance(animation, progress, frameIndex);
                // Eased mode overwrites animation.startX every frame with 1.1 times
                // BaseBoard.canvasWidth scaled by sizeScale, so the configured start is ignored
                // here and later reads of startX see this value.
                animation.startX = (int) (BaseBoard.canvasWidth * 1.1f * MainVisualizer.sizeScale);
                board.x = (int) (animation.startX + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.baseX - animation.startX)));
                return;
            case 8:
                if (animation.easeType == 0) {
                    float frame = frameIndex;
                    // Vertical slide like case 3, but it uses step and computeScaledStep instead
                    // of speed.
                    if (animation.lowerEdge(frame) > progress) {
                        board.y = (int) (animation.startY * MainVisualizer.sizeScale);
                        return;
                    }
                    if (board.y < board.baseY) {
                        if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                            float y = board.y;
                            if (y > animation.startY * MainVisualizer.sizeScale) {
                                board.y = y - computeScaledStep(y - animation.startY, animation.step);
                                return;
                            }
                            board.y = -2000.0f;
                            return;
                        }
                        if (animation.upperEdge(frame) > progress) {
                            if (animation.step == 0.0f) {
                                float targetY = board.baseY;
                                float y = board.y;
                                int shift = (targetY - y) * ((float) isUpDir) > 100.0f ? (int) ((targetY - y) * 0.3d) : (targetY - y) * ((float) isUpDir) > 10.0f ? 10 : 5;
                                VisualUtils.logInt(shift);
                                board.y += shift;
                            } else {
                                // A nonzero step moves y by sizeScale times step with no snap, so
                                // y may pass baseY.
                                board.y += MainVisualizer.sizeScale * animation.step;
                            }
                        }
                        return;
                    }
                    if (animation.upperEdge(frame) < progress + 25 && animation.upperEdge(frame) > progress) {
                        float y = board.y;
                        board.y = y - computeScaledStep(y - animation.startY, animation.step);
                        return;
                    } else {
                        // Outside the exit window y is snapped to baseY, which also undoes any
                        // overshoot from the step branch.
                        board.y = board.baseY;
                        return;
                    }
                }
                advance(animation, progress, frameIndex);
                board.y = (int) (animation.startY + (Easings.easeByType(animation.easeType, animation.progress / 100.0f) * (board.baseY - animation.startY)));
                return;
            default:
                return;
        }
    }

    public static void applyWobble(app.board.BoardConfig board, AnimationParams.BlurConfigItem wobble, int frameIndex, int progressPercent, int isUpDir, Canvas canvas) {
        // Runs only while progress is at least 25 below upperEdge; there is no lowerEdge check.
        if ((wobble.upperEdge(frameIndex) < progressPercent + 25 && wobble.upperEdge(frameIndex) > progressPercent) || !(wobble.upperEdge(frameIndex) > progressPercent)) {
            return;
        }
        // Scales the canvas matrix about its center, which affects everything drawn on it
        // afterwards.
        canvas.scale(wobble.scaleX, wobble.scaleY, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
        int direction = wobble.direction;
        // Each direction drifts the two angles at its own rate; a direction outside 0 to 3 freezes
        // them.
        if (direction == 0) {
            wobble.angleX += 1.0f;
            wobble.angleY = (float) (wobble.angleY + 0.5d);
        } else if (direction == 1) {
            wobble.angleX = (float) (wobble.angleX + 0.5d);
            wobble.angleY = (float) (wobble.angleY - 0.5d);
        } else if (direction == 2) {
            wobble.angleX = (float) (wobble.angleX - 0.5d);
            wobble.angleY = (float) (wobble.angleY + 0.5d);
        } else if (direction == 3) {
            wobble.angleX = (float) (wobble.angleX - 0.5d);
            wobble.angleY = (float) (wobble.angleY - 0.5d);
        }
        // Pick a new random direction every 200 frames
        int remaining = wobble.countdown - 1;
        wobble.countdown = remaining;
        // A countdown already at 0 or below switches direction on the first call.
        if (remaining < 1) {
            wobble.direction = new Random().nextInt(4);
            wobble.countdown = 200;
        }
        // The board traces a cosine in x and a sine in y around its base; e.g. angleX 0 puts x at
        // baseX plus amplitudeX.
        board.x = (float) ((Math.cos(Math.toRadians(wobble.angleX)) * wobble.amplitudeX) + board.baseX);
        board.y = (float) ((Math.sin(Math.toRadians(wobble.angleY)) * wobble.amplitudeY) + board.baseY);
    }

    /**
     * A scale of 0 always yields 0, so callers passing step 0 leave the board in place.
     */
    public static int computeScaledStep(float value, float scale) {
        return computeStepWithFactor(value, scale, 0);
    }

    public static int computeStep(float value) {
        return computeStepWithFactor(value, 1.0f, 0);
    }

    // With speed 0 the step is derived from the remaining value; otherwise speed replaces the factor.
    public static int computeStepWithFactor(float value, float distance, int speed) {
        // Bucket table for the remaining value: above 255 gives 30% of it, above 100 gives 30,
        // above 50 gives 20, above 10 gives 5, above 5 gives 1, and 5 or less, negatives included,
        // gives 0. E.g. value 300 with factor 0.6: 90 times 0.6 gives 54.
        if (speed == 0) {
            value = value > 255.0f ? (int) (value * 0.3f) : value > 100.0f ? 30 : value > 50.0f ? 20 : value > 10.0f ? 5 : value > 5.0f ? 1 : 0;
        } else {
            // E.g. value 40 with speed 2 returns 80, with no bucketing.
            distance = speed;
        }
        return (int) (value * distance);
    }

    /**
     * Entries are listed in menu order, which is not type order.
     */
    public static ArrayList<EffectOption> createEffectOptions() {
        ArrayList<EffectOption> arrayList = new ArrayList<>();
        arrayList.add(new EffectOption("بدون افکت", 0));
        arrayList.add(new EffectOption("واضح شدن", 1));
        arrayList.add(new EffectOption("واضح شدن اهسته", 5));
        arrayList.add(new EffectOption("از چپ به راست", 2));
        arrayList.add(new EffectOption("از راست به چپ", 7));
        arrayList.add(new EffectOption("بالا به پایین", 3));
        arrayList.add(new EffectOption("واضح شدن خیلی آهسته", 6));
        arrayList.add(new EffectOption("از عقب به جلو", 4));
        arrayList.add(new EffectOption("از بالا به پایین آهسته", 8));
        return arrayList;
    }

    /**
     * Drives animation.progress for the eased modes; applyMotion then reads progress divided by
     * 100.
     */
    private static void stepBack(AnimationParams animation, int progressPercent, int frameIndex, float speed) {
        float frame = frameIndex;
        if (animation.lowerEdge(frame) > progressPercent) {
            animation.progress = 0.0f;
            return;
        }
        // From 120 units before upperEdge onward, progress counts down by 1 per frame, which
        // replays the ease in reverse; it stops once at or below -1, so from 0 it ends exactly at
        // -1.
        if (!(animation.upperEdge(frame) - 120.0f > progressPercent)) {
            if (animation.progress > -1.0f) {
                VisualUtils.logDebug("" + animation.progress + " during back");
                animation.progress -= 1.0f;
                return;
            }
            return;
        }
        // Progress rises by speed while under 100, so it can end slightly above, e.g. 99.6 plus
        // 0.6 gives 100.2.
        if (animation.progress < 100.0f) {
            animation.progress += speed;
        }
    }
}
