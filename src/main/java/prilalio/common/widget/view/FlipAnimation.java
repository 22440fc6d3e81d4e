/*
 * Flips a view around the vertical axis through a given centre point while pushing it away along
 * Z, deepest halfway through, with a default length of 800 ms. A Camera made in initialize turns
 * each frame's angle and depth into the transformation matrix. Each frame first reports its
 * interpolated time to progressListener when one is set.
 */
package prilalio.common.widget.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private final float centerX;
    private final float centerY;
    private final boolean reverse;

    private ProgressListener progressListener;

    public FlipAnimation(float centerX, float centerY, boolean reverse) {

        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;

        setDuration(800);
    }

    @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation depends on initialize running first,
        // as the Animation framework does before any frame.
        camera = new Camera();
    }

    @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (progressListener != null) progressListener.onProgress(interpolatedTime);

        float startDegree, endDegree;
        // Reverse turns 0 to 180 degrees, otherwise 360 to 180; both end edge-on at 180.
        if (reverse) {
            startDegree = 0;
            endDegree = 180;
        } else if (!reverse) {
            startDegree = 360;
            endDegree = 180;
        } else {
            startDegree = 0;
            endDegree = 0;
        }
        // Linear in time, e.g. forward at 0.25 gives 360 + (-180 × 0.25) = 315 degrees.
        float degrees = startDegree + ((endDegree - startDegree) * interpolatedTime);
        // A triangle that is 0 at both ends and 0.5 at the midpoint; times 310 gives 155 at the
        // midpoint, and 77.5 at time 0.25.
        float depth = 0.5f - Math.abs(interpolatedTime - .5f);

        depth *= 155 * 2;

        final Matrix matrix = t.getMatrix();
        // 将需要变换的属性保存
        camera.save();

        // 实现图片旋转
        camera.translate(0.0f, 0.0f, depth);
        camera.rotateY(degrees);
        // save and restore keep this frame's translate and rotate from adding to the next frame's.
        camera.getMatrix(matrix);
        camera.restore();

        // 用来设置矩阵状态
        matrix.preTranslate(-centerX, -centerY);
        // With the preTranslate above, this moves the pivot from the view's origin to (centerX,
        // centerY).
        matrix.postTranslate(centerX, centerY);
    }

    public static interface ProgressListener {
        void onProgress(float progress);
    }

}
