/*
 * Chooses the EGL frame-buffer config for a GLSurfaceView: RGB 5-6-5, no alpha, a depth of at
 * least 16 bits and no stencil requirement. chooseConfig queries EGL twice, first for the match
 * count and then for the configs themselves, and then hands the array to chooseMatchingConfig.
 * That method takes the first config with exact color and alpha sizes and at least the requested
 * depth and stencil. Every failure, including no acceptable config, throws
 * IllegalArgumentException.
 */
package valrarix._engine30;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	// ========================================================================
	// Members
	// ========================================================================
	
	private int redSize=5;
	/**
	 * Color and alpha sizes must match exactly, while depth and stencil are minimums.
	 */
	private int greenSize=6;
	private int blueSize=5;
	private int alphaSize=0;
	private int depthSize=16;
	private int stencilSize=0;
	/**
	 * Scratch out-parameter reused by every getConfigAttrib call.
	 */
	private final int[] attribValue = new int[1];
	
	// ========================================================================
	// Methods from/for super classes
	// ========================================================================
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl,EGLDisplay display) {
		// Create a descriptor for the EGLConfig we want. We use ES 2.0.
		int[] configSpec = new int[] {
			EGL10.EGL_RED_SIZE,redSize,
			EGL10.EGL_GREEN_SIZE,greenSize,
			EGL10.EGL_BLUE_SIZE,blueSize,
			EGL10.EGL_ALPHA_SIZE,alphaSize,
			EGL10.EGL_DEPTH_SIZE,depthSize,
			EGL10.EGL_STENCIL_SIZE,stencilSize,
			EGL10.EGL_RENDERABLE_TYPE,4,
			EGL10.EGL_NONE
		};
		
		// Fetch the count of EGL configurations matching our descriptor.
		int[] numConfigs = new int[1];
		// A null array with size 0 makes EGL only report how many configs match.
		if (!egl.eglChooseConfig(display,configSpec,null,0,numConfigs))
			throw new IllegalArgumentException("eglChooseConfig failed");
		
		// Validate that we got a positive number.
		int count = numConfigs[0];
		if (count<=0)
			throw new IllegalArgumentException("No configs match configSpec");

		// Fetch all of the configurations.
		EGLConfig [] configs = new EGLConfig[count];
		// The array is sized from the first pass's count.
		if (!egl.eglChooseConfig(display,configSpec,configs,count,numConfigs))
			throw new IllegalArgumentException("eglChooseConfig#2 failed");

		// Choose the best matching config.
		EGLConfig config = chooseMatchingConfig(egl,display,configs);
		if (config==null)
			throw new IllegalArgumentException("No config chosen");
		
		return config;
	}
	
	// ========================================================================
	// Methods of this class
	// ========================================================================
	
	private int getConfigAttrib(EGL10 egl,EGLDisplay display,EGLConfig config,int attribute) {
		// Returns 0 when the query fails, so a failed depth or stencil read still passes a minimum
		// of 0, and a failed color read only matches a requested size of 0.
		if (egl.eglGetConfigAttrib(display,config,attribute,attribValue))
			return attribValue[0];
		return 0;
	}

	/**
	 * Walks configs in EGL's order and returns the first that qualifies, or null. For example,
	 * depth 24, stencil 8 and RGB 565 with alpha 0 is accepted, while RGB 888 is skipped.
	 */
	private EGLConfig chooseMatchingConfig(EGL10 egl,EGLDisplay display,EGLConfig[] configs) {
		int r,g,b,a,d,s;		
		for (EGLConfig config: configs) {
			// Check depth and stencil.
			d = getConfigAttrib(egl,display,config,EGL10.EGL_DEPTH_SIZE);
			s = getConfigAttrib(egl,display,config,EGL10.EGL_STENCIL_SIZE);
			if ((d<depthSize) ||  (s<stencilSize)) 
				continue;
			
			// The color and alpha sizes must match exactly.
			r = getConfigAttrib(egl,display,config,EGL10.EGL_RED_SIZE);
			g = getConfigAttrib(egl,display,config,EGL10.EGL_GREEN_SIZE);
			b = getConfigAttrib(egl,display,config,EGL10.EGL_BLUE_SIZE);
			a = getConfigAttrib(egl,display,config,EGL10.EGL_ALPHA_SIZE);
			if ( (r==redSize) && (g==greenSize) && (b==blueSize) && (a==alphaSize) )
				return config;
		}
		
		return null;
	}
}
