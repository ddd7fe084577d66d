package org.galnevik.jpgexplore.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView.Renderer base of SceneRenderer: keeps the surface size, tells the subclass when
 * the GL context was recreated (programs and buffers must be rebuilt) and draws every frame.
 * The constructor flag says that GLES 2 was configured for the view; isAutoRotating reports it.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    private final boolean useContinuousMode;
    private volatile int width;
    private volatile int height;
    private boolean contextRecreated;
    private boolean resized;

    protected BaseRenderer(boolean useContinuousMode) {
        this.useContinuousMode = useContinuousMode;
    }

    public boolean isAutoRotating() {
        return useContinuousMode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    abstract void resize(int width, int height, boolean isContextRecreated);

    /**
     * forced is true for the first frame after the surface changed.
     */
    abstract void draw(boolean forced);

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        contextRecreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        resize(width, height, contextRecreated);
        contextRecreated = false;
        resized = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        draw(resized);
        resized = false;
    }
}
