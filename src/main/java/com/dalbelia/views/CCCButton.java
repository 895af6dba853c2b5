/*
 * A button that animates itself as soon as it is built. A 3000 ms animator yields a point for each
 * frame, and the update callback moves the button's X and Y to that point. The evaluator ignores
 * the start and end values and traces a parabola from the fraction alone.
 */
package com.dalbelia.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.Button;

import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class CCCButton extends Button implements ValueAnimator.AnimatorUpdateListener{

	private ValueAnimator animator;
	
	public CCCButton(Context context) {
		super(context);
		initialize();
	}
	
	public CCCButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	private void initialize() {
		animator = new ValueAnimator();
		animator.setDuration(3000);
		// A single object value is enough, because the evaluator below builds every point from the
		// fraction only.
		animator.setObjectValues(new PointF(0,0));
		animator.setEvaluator(new TypeEvaluator<PointF>() {

			@Override
			public PointF evaluate(float fraction, PointF startValue,
					PointF endValue) {
				PointF point = new PointF();
				// x grows linearly to 600 and y grows quadratically to 900. For example, fraction
				// 0.5 gives (300, 225).
				point.x = 200 * fraction * 3;
				point.y = 100 * (fraction * 3) * (fraction * 3);
				return point;
			}
		});
		animator.start();
		
		animator.addUpdateListener(this);
	}
	
	/**
	 * This method is as the implements interface of listener named ValueAnimator.AnimatorUpdateListener.
	 * @param valueAnimator, the animation of this button.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// The animated value is the PointF that the evaluator built for the current fraction.
		PointF point = (PointF) valueAnimator.getAnimatedValue();
		setX(point.x);
		setY(point.y);
	}
}
