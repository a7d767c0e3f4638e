/*
 * A game object with a transform, optional velocity and lifetime, and two ways to be drawn: a
 * particle model, and a mesh drawn with a named shader and texture. tick and draw do nothing while
 * the Thing is invisible or paused; otherwise tick runs update, which ages, moves and animates it,
 * and draw runs render. When hasShadow is set, each program draw projects a shadow point to screen
 * space. checkCollision tests touches against that last projected point, so hit testing depends on
 * an earlier draw. destroy only sets a flag; the owning ThingManager drops the Thing on its next
 * update pass.
 */
package valrarix._engine30;

import android.text.TextUtils;

public class Thing {
  public ParticleEmitter model;

  // If non-null, the model will be rendered this far from position.
  public Vector3 modelOffset = null;
  
  public ThingRenderer renderer = null;
  
  private boolean destroyed = false;
  
  // Used to set up logic pause for Things in the game.
  protected boolean paused = false;
  protected boolean visible = true;

  public float radius = 3.0f;

  public boolean hasShadow = false;
  /**
   * Local point that drawShadow projects for hit testing; null uses the origin.
   */
  public Vector3 shadowOffset = null;
  /**
   * Result of the last drawShadow, compared with normalized touch coordinates; it stays null until
   * the first shadowed draw, and until then checkCollision returns false.
   */
  protected Quaternion shadowPosition = null;

  /**
   * Touch radius in normalized screen units, measured after checkCollision's aspect correction.
   */
  public float hitRadius = 0.1f;
  private final Vector3 tmpVector = new Vector3();
  protected Quaternion localRotation = new Quaternion();
  /**
   * Scratch objects for computeTransform, created on first use and overwritten on each call, so
   * they carry nothing from one call to the next.
   */
  private Matrix tmpTransform = null;
  private Vector3 tmpPosition = null;
  private Vector3 tmpUp = null;
  private Quaternion tmpRotation = null;

  public ThingManager thingManager;
  public String name;

  public Vector3 position = new Vector3(0, 0, 0);
  public Vector3 scale = new Vector3(1, 1, 1);
  public Quaternion orientation = new Quaternion(0, 0, 1, 0);

  public Vector3 velocity = null;
  public float age = 0;
  /**
   * Age after which update destroys the Thing; 0 or less means it never expires.
   */
  public float lifetime = 0;

  public Animator animator = null;

  // For normal program/mesh/texture based rendering:
  public String meshName = null, textureName = null, shaderName = null;

  protected Matrix createTransform(String tagAnimName, Mesh mesh, Animator animator, boolean orient) {
    return createTransform(tagAnimName, mesh, animator, orient, null, null, null);
  }

  protected Matrix createTransform(String tagAnimName, Mesh mesh, Animator animator, boolean orient,
      Vector3 position, Quaternion orientation, Vector3 scale) {
    Matrix result = new Matrix();
    computeTransform(result, tagAnimName, mesh, animator, orient, position, orientation, scale);
    return result;
  }

  /**
   * Runs even when paused, since only tick checks that flag. With lifetime 2 and age reaching
   * 2.01, destroy is called, yet the rest of this update still moves and animates the Thing.
   */
  public void update(float dt) {
    age += dt;
    if (lifetime > 0 && age > lifetime) {
      destroy();
    }

    if (velocity != null) {
      position.add(velocity.x * dt, velocity.y * dt, velocity.z * dt);
    }

    if (animator != null) {
      animator.update(dt);
    }

    if (model != null) {
      model.update(dt);
    }
  }

  protected void onHit(float xOffset, float yOffset, float strength, int hitType) {
    // This default implementation does nothing.
  }

  protected void computeTransform(Matrix result, String tagAnimName, Mesh mesh, Animator animator,
      boolean orient) {
    computeTransform(result, tagAnimName, mesh, animator, orient, null, null, null);
  }

  /**
   * Builds a transform that follows a named tag of the mesh in three stages. First comes an
   * optional base from the position, orientation and scale arguments, then the tag's pose at the
   * animator's blended frames (or frame 0 without an animator), then this Thing's own orientation,
   * scale and position. Each later stage is combined into result with Matrix.multiply. An empty
   * tag name or a null mesh or result returns with result untouched.
   */
  protected void computeTransform(Matrix result, String tagAnimName, Mesh mesh, Animator animator,
      boolean orient, Vector3 position, Quaternion orientation, Vector3 scale) {
    if (TextUtils.isEmpty(tagAnimName) || mesh == null || result == null) {
      return;
    }

    TagAnimation toFollow = mesh.getTagAnimation(tagAnimName);

    if (tmpTransform == null) {
      tmpTransform = new Matrix();
    }

    if (tmpPosition == null) {
      tmpPosition = new Vector3();
    }

    if (tmpUp == null) {
      tmpUp = new Vector3();
    }

    if (tmpRotation == null) {
      tmpRotation = new Quaternion();
    }

    if (position == null && orientation == null && scale == null) {
      result.setIdentity();
    } else {
      // orientation.w is used as the rotation angle, so a w of 0 gives identity instead of a
      // rotation call.
      if (orientation != null && orientation.w != 0) {
        result.setRotation(orientation.w, orientation.x,
            orientation.y, orientation.z);
      } else {
        result.setIdentity();
      }
      
      if (scale != null) {
        result.scale(scale.x, scale.y, scale.z);
      }
      
      if (position != null) {
        result.translate(position.x, position.y, position.z);
      }
    }

    // The tag's forward and up vectors, plus their cross product, form a rotation basis. It is
    // turned into an axis and angle for setRotation. tmpPosition serves as forward here.
    if (orient) {
      if (animator != null) {
        toFollow.getForward(tmpPosition, animator.getFrame(), animator.getNextFrame(), animator.getBlend());
        toFollow.getUp(tmpUp, animator.getFrame(), animator.getNextFrame(), animator.getBlend());
      } else {
        toFollow.getForward(tmpPosition, 0);
        toFollow.getUp(tmpUp, 0);
      }

      Vector3.cross(tmpVector, tmpPosition, tmpUp);

      QuatMath.matrixToQuat(tmpRotation, tmpVector, tmpPosition, tmpUp);
      QuatMath.quatToAxisAngle(tmpRotation, tmpRotation);
      // quatToAxisAngle leaves the angle in w, and it is converted from radians to degrees before
      // being passed to setRotation.
      tmpRotation.w = (float) Math.toDegrees(tmpRotation.w);

      if (tmpRotation.w != 0.0f) {
        tmpTransform.setRotation(tmpRotation.w, tmpRotation.x, tmpRotation.y, tmpRotation.z);
      } else {
        tmpTransform.setIdentity();
      }
    } else {
      tmpTransform.setIdentity();
    }

    // tmpPosition is reused for the tag position because its forward value is no longer needed at
    // this point.
    if (animator != null) {
      toFollow.getPosition(tmpPosition, animator.getFrame(), animator.getNextFrame(), animator.getBlend());
    } else {
      toFollow.getPosition(tmpPosition, 0);
    }
    tmpTransform.translate(tmpPosition.x, tmpPosition.y, tmpPosition.z);

    Matrix.multiply(result, tmpTransform, result);

    // Apply this Thing's own orientation, scale and position on top.
    if (this.orientation.w != 0.0f) {
      tmpTransform.setRotation(this.orientation.w, this.orientation.x,
          this.orientation.y, this.orientation.z);
    } else {
      tmpTransform.setIdentity();
    }
    
    tmpTransform.scale(this.scale.x, this.scale.y, this.scale.z);

    tmpTransform.translate(this.position.x, this.position.y, this.position.z);
    Matrix.multiply(result, tmpTransform, result);

  }

  /**
   * One Thing can draw both a particle model and a program mesh; the program path passes no
   * transform, so applyDefaultTransform supplies it.
   */
  public void render(RenderContext context) {
    if (model != null) {
      drawModel(context, model, modelOffset);
    }

    if (meshName != null && shaderName != null) {
      drawWithProgram(context, meshName, textureName, shaderName, animator, renderer);
    }
  }

  protected void drawWithProgram(RenderContext context, String meshName, String textureName,
      String shaderName, Animator animator) {
    drawWithProgram(context, meshName, textureName, shaderName, animator, null, null);
  }

  protected void drawWithProgram(RenderContext context, String meshName, String textureName,
      String shaderName, Animator animator, ThingRenderer renderer) {
    drawWithProgram(context, meshName, textureName, shaderName, animator, null, renderer);
  }

  protected void drawWithTransform(RenderContext context, Matrix transform) {
    if (transform != null) {
      context.applyTransform(transform);
    } else {
      applyDefaultTransform(context);
    }
  }

  protected void drawModel(RenderContext context, ParticleEmitter model, Vector3 modelOffset) {
    if (modelOffset != null) {
      model.draw(context,
          position.x + modelOffset.x,
          position.y + modelOffset.y,
          position.z + modelOffset.z);
    } else {
      model.drawOriented(context, position);
    }
  }

  /**
   * The shader is made current before the transform is applied and the texture unit is set on it,
   * and the renderer runs with that state already in place. The shadow is projected after
   * updateMatrices, just before the mesh itself is drawn.
   */
  protected void drawWithProgram(RenderContext context, String meshName, 
      String textureName, String shaderName, Animator animator, Matrix transform,
      ThingRenderer renderer) {
    Mesh mesh = context.meshes.getCachedMesh(meshName);
    AttribBinder binder = context.shaders.get(shaderName);
    context.useShader(binder);
    
    drawWithTransform(context, transform);

    if (textureName != null) {
      binder.setTextureUnit(15, 0);
      context.textures.bind(textureName);
    }

    if (renderer != null) {
      renderer.draw(context, binder);
    }

    context.updateMatrices();

    if (hasShadow) {
      drawShadow(context);
    }
    
    // Animated drawing needs both an animator and a mesh with frames; otherwise the mesh is drawn
    // in its static pose.
    if (animator != null && mesh.getFrameCount() != 0) {
      mesh.draw(binder,
          animator.getFrame(), animator.getNextFrame(), animator.getBlend());
    } else {
      mesh.draw(binder);
    }
  }

  /**
   * x and y are normalized screen coordinates. The offset to the projected shadow is corrected for
   * aspect and then compared with hitRadius. With aspect 2 and an offset of (0.1, 0.1), y becomes
   * 0.05 and the distance is about 0.112, which misses a hitRadius of 0.1.
   */
  public boolean checkCollision(float x, float y, float aspect, boolean respond, int hitType) {
    if (!hasShadow || shadowPosition == null) {
      return false;
    }

    if (paused) {
      return false;
    }

    float xOffset = x - shadowPosition.x;
    float yOffset = y - shadowPosition.y;

    if (aspect > 1.0f) { // landscape
      yOffset = yOffset / aspect;
    } else { // portrait
      xOffset = xOffset * aspect;
    }

    float dist = Vector3.distance(0, 0, 0, xOffset, yOffset, 0);

    boolean collision = dist < hitRadius;

    if (collision && respond) {
      // Strength falls from 1 at the centre to 0 at the edge; a distance of 0.05 with hitRadius
      // 0.1 gives 0.5. onHit gets the unscaled offset from the touch to the shadow.
      float strength = 1.0f - (dist / hitRadius);
      onHit(shadowPosition.x - x, shadowPosition.y - y, strength, hitType);
    }

    return collision;
  }

  public void release(RenderContext context) {
    if (meshName != null) {
      context.meshes.unloadMesh(meshName);
    }

    if (textureName != null) {
      context.textures.unloadTexture(textureName);
    }

    if (model != null) {
      model.release(context);
    }
  }

  public void tick(float dt) {
    if (!visible || paused) {
      return;
    }

    update(dt);
  }

  // Projects the shadow offset to screen space for hit testing.
  protected void drawShadow(RenderContext context) {
    if (shadowPosition == null) {
      shadowPosition = new Quaternion();
    }

    if (shadowOffset != null) {
      // A w of 1 makes the offset a point, so the projection applies translation to it.
      shadowPosition.set(shadowOffset, 1.0f);
    } else {
      shadowPosition.set(0, 0, 0, 1.0f);
    }

    context.project(shadowPosition, shadowPosition);

    // Dividing by w finishes the projection. A point with w of 0 or less is parked at -999, far
    // outside any hitRadius, so it cannot be hit.
    if (shadowPosition.w > 0) {
      shadowPosition.divide(shadowPosition.w);
    } else {
      shadowPosition.set(-999, -999, -999, 1);
    }
  }

  public void draw(RenderContext context) {
    if (!visible || paused) {
      return;
    }

    render(context);
  }

  /**
   * Clears the back-reference that ThingManager.add sets; the manager calls this when it removes
   * the Thing.
   */
  public void detach() {
    this.thingManager = null;
  }

  /**
   * Rotation or identity comes first, then scale, then translation, the same order as the last
   * stage of computeTransform.
   */
  protected void applyDefaultTransform(RenderContext context) {
    if (orientation.w != 0) {
      context.setRotation(orientation.w, orientation.x,
          orientation.y, orientation.z);
    } else {
      context.loadIdentity();
    }
    
    context.scale(scale.x, scale.y, scale.z);
    context.translate(position.x, position.y, position.z);
  }

  /**
   * Only marks the Thing; ThingManager.updateAll later detaches it and frees its slot, and until
   * then it is still drawn.
   */
  public void destroy() {
    destroyed = true;
  }

  public boolean isDestroyed() {
    return destroyed;
  }
}
