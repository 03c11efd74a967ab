/*
 * Maps an input in 0..1 onto equally spaced keyframes and blends linearly between the two
 * keyframes around it. At least two keyframes are needed: stepSize is the distance between
 * neighbours. With 5 keyframes, stepSize is 0.25, and input 0.6 gives p = 2 and the result k[2] +
 * 0.4 × (k[3] − k[2]).
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between equally spaced keyframe values.
 */
public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] keyframes;
    public final float stepSize;

    public PiecewiseInterpolator(float[] keyframes) {
        this.keyframes = keyframes;
        this.stepSize = 1.0f / ((float) (keyframes.length - 1));
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs at or beyond the ends return exactly 0 or 1, whatever the first and last
        // keyframes hold.
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // The min keeps p + 1 in range if float rounding pushes the product up to length − 1.
        int p = Math.min((int) (((float) (this.keyframes.length - 1)) * input), this.keyframes.length - 2);
        return this.keyframes[p] + (((input - (this.stepSize * ((float) p))) / this.stepSize) * (this.keyframes[p + 1] - this.keyframes[p]));
    }
}
