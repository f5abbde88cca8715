/*
 * Easing curves that map progress t to an eased value, each giving 0 at t=0 and 1 at t=1.
 * getEasingTypes lists labelled options whose codes match the cases of easeByType, which
 * dispatches to the curves through the INSTANCE singleton. Code 0 and any unknown code give 0 for
 * every t.
 */
package app.animation;

import java.util.ArrayList;

import app.visualizer4.StickerMotion;

public final class Easings {
    public static final Easings INSTANCE = new Easings();

    private Easings() {
    }

    public final double easeOutSine(double t) {
        return Math.sin(t * Math.PI / 2);
    }

    public final double easeOutQuart(double t) {
        // At t=0.5 this gives 1 - 0.5^4 = 0.9375.
        return 1 - Math.pow(1 - t, 4);
    }

    public final double easeOutElastic(double t) {
        if (t == 0.0D) {
            return 0.0D;
        } else {
            // The t=1 check pins the end exactly, since the formula alone gives about 1.0005
            // there.
            return t == 1.0D ? 1.0D : Math.pow(2.0D, -10 * t) * Math.sin((t * 10 - 0.75D) * 2.0943951023931953D) + 1;
        }
    }

    public final double easeInOutExpo(double t) {
        if (t == 0.0D) {
            return 0.0D;
        } else if (t == 1.0D) {
            return 1.0D;
        } else {
            double numerator;
            // Two exponential halves: t=0.25 gives 2^-5/2 = 0.015625, and t=0.75 gives (2 -
            // 2^-5)/2 = 0.984375.
            if (t < 0.5D) {
                numerator = Math.pow(2.0D, 20 * t - 10);
            } else {
                double two = 2;
                numerator = two - Math.pow(two, -20 * t + 10);
            }

            return numerator / (double) 2;
        }
    }

    public final double easeInBack(double t) {
        double c1 = 1.70158D;
        double c3 = c1 + 1;
        byte one = 1;
        // Starts at 0 and ends at 1 but rises past 1 on the way; t=0.8 gives 1 - 0.0216 + 0.0681,
        // about 1.046.
        return one + c3 * Math.pow(t - one, 3) + Math.pow(t - one, 2) * c1;
    }

    public final double bounceIn(double t) {
        byte one = 1;
        // Mirrors bounceOut in both time and value, so the bounces come at the start.
        return one - this.bounceOut(one - t);
    }

    public final double bounceOut(double t) {
        double n1 = 7.5625D;
        double d1 = 2.75D;
        double result;
        // Four parabola pieces split at 1/2.75, 2/2.75 and 2.5/2.75, each lifted by a shift. At
        // t=1 the last piece gives 7.5625 * (0.125/2.75)^2 + 0.984375 = 1.
        if (t < 1 / d1) {
            result = n1 * t * t;
        } else {
            double curve;
            double shift;
            if (t < 2 / d1) {
                double x = t - 1.5D / d1;
                curve = n1 * x * x;
                shift = 0.75D;
            } else if (t < 2.5D / d1) {
                double x = t - 2.25D / d1;
                curve = n1 * x * x;
                shift = 0.9375D;
            } else {
                double x = t - 2.625D / d1;
                curve = n1 * x * x;
                shift = 0.984375D;
            }

            result = curve + shift;
        }

        return result;
    }

    public static final ArrayList getEasingTypes() {
        ArrayList easing = new ArrayList();
        easing.add(new StickerMotion.EffectOption("غیرفعال", 0));
        easing.add(new StickerMotion.EffectOption("پرشی", 2));
        easing.add(new StickerMotion.EffectOption("پرشی ابتدا", 1));
        easing.add(new StickerMotion.EffectOption("خروج و برگشت", 3));
        easing.add(new StickerMotion.EffectOption("شروع و پایان نرم", 4));
        easing.add(new StickerMotion.EffectOption("خروج ارام کوارت", 5));
        easing.add(new StickerMotion.EffectOption("خروج سینوسی", 6));
        easing.add(new StickerMotion.EffectOption("خروج الاستیک", 7));
        easing.add(new StickerMotion.EffectOption("خروج توان پنجم", 8));
        return easing;
    }

    /**
     * t is passed through unchecked, so values outside 0 to 1 reach the curves as they are.
     */
    public static final double easeByType(int type, double t) {
        switch (type) {
            case 1:
                return INSTANCE.bounceIn(t);
            case 2:
                return INSTANCE.bounceOut(t);
            case 3:
                return INSTANCE.easeInBack(t);
            case 4:
                return INSTANCE.easeInOutExpo(t);
            case 5:
                return INSTANCE.easeOutQuart(t);
            case 6:
                return INSTANCE.easeOutSine(t);
            case 7:
                return INSTANCE.easeOutElastic(t);
            case 8:
                return INSTANCE.easeOutQuint(t);
            default:
                return 0.0D;
        }
    }

    public final double easeOutQuint(double t) {
        byte one = 1;
        // At t=0.5 this gives 1 - 0.5^5 = 0.96875.
        return one - Math.pow(one - t, 5);
    }
}
