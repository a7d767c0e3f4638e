/*
 * Base for tappable 2D overlay icons. render draws a textured quad through the icon's own
 * orthographic camera in a wide or narrow layout, chosen by the flipped flag, and records the
 * anchor it used in offset. checkCollision then tests a touch against a square of half-width
 * hitHalfSize around that offset, so render must have run before hits are meaningful. A hit calls
 * onHit, which the subclasses override to act on a tap. Nothing is drawn until a subclass sets
 * textureName, since render skips when any of mesh, texture or shader name is empty.
 */
package syvavo.ironman3wp;

import android.text.TextUtils;

import com.google.analytics.tracking.android.Tracker;

import valrarix._engine30.GL20;
import valrarix._engine30.RenderContext;
import valrarix._engine30.AttribBinder;
import valrarix._engine30.Camera;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

/**
** Icon: a class for all interactive 2D icons.
*/

public class BaseIcon extends Thing {
	
	/**
	 * Used only for icons; its view is reset to identity and its projection is replaced on every
	 * render.
	 */
	protected Camera sprite;
	protected Vector3 offset;
	protected float wideWidth;
	protected float narrowWidth;
	protected float wideHeight;
	protected float narrowHeight;
	protected float hitHalfSize;
	protected boolean flipped;
	protected float alpha;

	protected final Tracker tracker;
	
	public BaseIcon(Tracker tracker) {
		this.tracker = tracker;
		
		sprite = new Camera(0);
		offset = new Vector3();
		wideWidth = 1.33f;
		narrowWidth = 0.75f;
		wideHeight = 0.58f;
		narrowHeight = 1.1f;
		hitHalfSize = 0.08f;

		flipped = false;
		alpha = 1.0f;
		
		name = "icon";
		meshName = "plane_2x2";
		shaderName = "tint";
	}
	
	@Override
	public void render(RenderContext c) {
		
		if (TextUtils.isEmpty(meshName) == false &&
				TextUtils.isEmpty(textureName) == false &&
				TextUtils.isEmpty(shaderName) == false) {
			
			// bind the shader
			AttribBinder binder = c.shaders.get(shaderName);
			c.useShader(binder);
			binder.setUniform(42, alpha, alpha, alpha, alpha);

			// set up the projection and hit zone
			float anchorX, anchorY;
			sprite.getViewMatrix().setIdentity();
			c.setCamera(sprite);
			// Flipped uses an ortho box 1.66 wide and 1 high with the wide anchors. offset divides
			// each anchor by the box half-extent, so wideWidth 1.33 gives offset.x of 1.33 / 1.66
			// ≈ 0.80.
			if (flipped) {
				sprite.getProjectionMatrix().setOrtho(-1.66f, 1.66f, -1.0f, 1.0f, -1.0f, 1.0f);
				anchorX = wideWidth;
				anchorY = wideHeight;
				offset.x = anchorX / 1.66f;
				offset.y = anchorY / 1.0f;
			} else {
				sprite.getProjectionMatrix().setOrtho(-1.0f, 1.0f, -1.66f, 1.66f, -1.0f, 1.0f);
				anchorX = narrowWidth;
				anchorY = narrowHeight;
				offset.x = anchorX / 1.0f;
				offset.y = anchorY / 1.66f;
			}

			// premultiplied alpha blending
			GL20.gl.glEnable(GL20.GL_BLEND);
			GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// Depth writes and the depth test are off, so scene geometry never hides the icon.
			GL20.gl.glDepthMask(false);
			GL20.gl.glDisable(GL20.GL_DEPTH_TEST);

			// draw the texture
			c.loadIdentity();
			c.scale(scale.x * 0.2f, scale.y * 0.2f, scale.z * 0.2f);
			c.translate(anchorX, anchorY, 0.0f);
			c.textures.bind(textureName);
			c.drawMesh(c.meshes.getCachedMesh(meshName));
			
		}

	}
	
	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	@Override
	public boolean checkCollision(float x, float y, float aspect, boolean respond, int id) {
		boolean hit = false;

		if (respond) {
			float minX = offset.x - hitHalfSize, maxX = offset.x + hitHalfSize;
			float minY = offset.y - hitHalfSize, maxY = offset.y + hitHalfSize;

			// Only pointer id 0 can hit, and the bounds are strict. With the narrow layout and
			// hitHalfSize 0.08, offset.x 0.75 accepts x between 0.67 and 0.83.
			if (x < maxX && x > minX && y < maxY && y > minY && id == 0) {
				// Passes the offset minus the touch point, with strength fixed at 1.
				onHit(offset.x - x, offset.y - y, 1.0f, id);
				hit = true;
			}
		}
		
		return hit;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
