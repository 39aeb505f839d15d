/*
 * Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served): only the members the app
 * calls, animating views with Android's own property animators.
 */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/** The property animations of a group of views; the settings shared with the others go to the ViewAnimator. */
public class AnimationBuilder {
    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<String> properties = new ArrayList<>();
    private final List<float[]> propertyValues = new ArrayList<>();
    private final List<AnimationListener.Update<View>> updates = new ArrayList<>();
    private final List<float[]> updateValues = new ArrayList<>();
    private boolean dp;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private AnimationBuilder property(String name, float... values) {
        properties.add(name);
        propertyValues.add(values);
        return this;
    }

    public AnimationBuilder alpha(float... values) {
        return property("alpha", values);
    }

    /** Scales both axes. */
    public AnimationBuilder scale(float... values) {
        property("scaleX", values);
        return property("scaleY", values);
    }

    public AnimationBuilder translationX(float... values) {
        return property("translationX", values);
    }

    public AnimationBuilder translationY(float... values) {
        return property("translationY", values);
    }

    /** The translations of this builder are in dp rather than pixels. */
    public AnimationBuilder dp() {
        // The flag is read only when the animators are built, so here dp() converts every
        // translation of the builder, whether it was called before or after them, unlike
        // ViewAnimator, whose dp() converts only the values of property calls made after it.
        dp = true;
        return this;
    }

    /** Calls [update] with each animated value, for each view. */
    public AnimationBuilder custom(AnimationListener.Update<View> update, float... values) {
        updates.add(update);
        updateValues.add(values);
        return this;
    }

    public AnimationBuilder accelerate() {
        viewAnimator.interpolator(new AccelerateInterpolator());
        return this;
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration(duration);
        return this;
    }

    public AnimationBuilder repeatCount(int repeatCount) {
        viewAnimator.repeatCount(repeatCount);
        return this;
    }

    public AnimationBuilder repeatMode(int repeatMode) {
        viewAnimator.repeatMode(repeatMode);
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start startListener) {
        viewAnimator.onStart(startListener);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        viewAnimator.onStop(stopListener);
        return this;
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    List<ValueAnimator> createAnimators() {
        List<ValueAnimator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            float density = view.getResources().getDisplayMetrics().density;
            for (int i = 0; i < properties.size(); i++) {
                String name = properties.get(i);
                float[] values = propertyValues.get(i).clone();
                if (dp && name.startsWith("translation")) {
                    for (int j = 0; j < values.length; j++) values[j] *= density;
                }
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
            for (int i = 0; i < updates.size(); i++) {
                AnimationListener.Update<View> update = updates.get(i);
                ValueAnimator animator = ValueAnimator.ofFloat(updateValues.get(i));
                animator.addUpdateListener(a -> update.update(view, (Float) a.getAnimatedValue()));
                animators.add(animator);
            }
        }
        return animators;
    }
}
