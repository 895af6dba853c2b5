package com.dalbelia.views.questionlistview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from fromDeg to toDeg, in 3D.
 * The view is pushed depthZ away along Z as it turns: towards the end when reverse is true,
 * otherwise it starts there and comes back.
 */
public class Anim extends Animation {
	private final float fromDeg;
	private final float toDeg;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Anim(float fromDeg, float toDeg, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDeg = fromDeg;
		this.toDeg = toDeg;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? interpolatedTime : 1.0f - interpolatedTime));
		camera.rotateY(fromDeg + (toDeg - fromDeg) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
