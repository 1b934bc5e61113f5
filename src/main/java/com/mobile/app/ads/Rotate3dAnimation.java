/*
 * Rotates a view about its vertical axis in 3D, interpolating the angle between two values while
 * moving the camera along Z by up to depth. The pivot is the center of the view passed to the
 * constructor.
 */
package com.mobile.app.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float depth;
    private final boolean reverse;
    private Camera camera;
    private View view;
    
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float depth, boolean reverse, View v) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.depth = depth;
        this.reverse = reverse;
        view =v;
    }
    
    @Override public void initialize(int btWidth, int btHeight, int parentWidth, int parentHeight) {
        super.initialize(btWidth, btHeight, parentWidth, parentHeight);
        // The camera is created here, so applyTransformation relies on the framework calling
        // initialize first.
        camera = new Camera();
    }
    
    @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // For example, from 0 to 360 at interpolated time 0.25 gives 90 degrees.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        
        final Camera camera = this.camera;
        camera.save();
        final Matrix matrix = t.getMatrix();
        // When reverse is true the Z offset grows from 0 to depth; otherwise it shrinks from depth
        // to 0.
        if (reverse){
        	camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else{
        	camera.translate(0.0f, 0.0f, depth * (1.0f-interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
      
        // Shifting by minus half the size before and plus half after centers the rotation. The
        // half uses integer division, so width 101 gives 50.
        matrix.postTranslate(view.getWidth() / 2, view.getHeight() / 2);
        matrix.preTranslate(-view.getWidth() / 2, -view.getHeight() / 2);
    }
}
