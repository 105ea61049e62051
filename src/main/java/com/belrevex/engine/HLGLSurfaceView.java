/*
 * Sets up an OpenGL ES 2 view whose renderer drives the engine on the GL thread, calling
 * nativeInit on every surface size change and nativeRender every frame. Touch events are flattened
 * into parallel arrays of pointer ids and coordinates. They are passed with the masked action and
 * the id of the pointer that acted.
 */
package com.belrevex.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's view: the renderer drives the engine, and touches are handed to it.
 */
public class HLGLSurfaceView extends GLSurfaceView
{
	/**
	 * While false, only the first pointer's touches reach the engine.
	 */
	public static boolean mMultiTouchEnabled = true;

	public HLGLSurfaceView(Context context)
	{
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// Called on every resize, not only the first, so the engine always gets the
				// current size.
				nativeInit(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				nativeRender();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Pointer 0 is the first finger down; the others' touches, and a finger left after it lifts, are dropped.
		if (!mMultiTouchEnabled && event.getPointerId(event.getActionIndex()) != 0)
			return true;
		// With multi-touch off, only index 0 is sent; the check above has already made sure the
		// acting pointer is id 0.
		int count = mMultiTouchEnabled ? event.getPointerCount() : 1;
		int[] ids = new int[count];
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		nativeTouches(event.getActionMasked(), event.getPointerId(event.getActionIndex()), ids, xs, ys);
		return true;
	}

	private static native void nativeInit(int width, int height);

	private static native void nativeRender();

	private static native void nativeTouches(int action, int pointerId, int[] ids, float[] xs, float[] ys);
}
