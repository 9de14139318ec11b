package ru.jalberen.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's screen behind a SurfaceView, a stand-in (Robolectric's holder gives no canvas): the app's render thread
 * draws into a bitmap of the view's size, and each posted frame is kept for the screenshot.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private final Holder holder = new Holder();
    private Bitmap frame;

    /** The last frame the app posted, or null. */
    public synchronized Bitmap getFrame() {
        return frame;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    private class Holder extends FakeSurfaceHolder {
        private Bitmap drawing;

        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowScreenSurface.this) {
                frame = drawing;
            }
        }
    }
}
