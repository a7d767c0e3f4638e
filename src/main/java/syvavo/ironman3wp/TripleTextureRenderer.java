/*
 * Sets up the shader for drawing the scene owner with three textures on units 0, 1 and 2 and two
 * glow colors from the owner. It also passes the light direction, rotated into view space by the
 * current view matrix and sent to uniform slot 32, so that matrix must already be set for the
 * frame.
 */
package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.RenderContext;
import valrarix._engine30.ThingRenderer;
import valrarix._engine30.Vector3;

public class TripleTextureRenderer extends ThingRenderer {

    final IronmanScene owner;
    private final Vector3 scratchVector = new Vector3();

    private final String firstTextureName;
    private final String secondTextureName;
    private final String thirdTextureName;

    public TripleTextureRenderer(IronmanScene owner, String firstTextureName, String secondTextureName, String thirdTextureName) {
        super(owner);
        this.owner = owner;
        this.firstTextureName = firstTextureName;
        this.secondTextureName = secondTextureName;
        this.thirdTextureName = thirdTextureName;
    }

    @Override
    public void draw(RenderContext context, AttribBinder binder) {
        // Each setTextureUnit is paired with the bind after it, using 0, 1 and 2. Keep the pairs in
        // this order.
        binder.setTextureUnit(15, 0);
        context.textures.bind(firstTextureName);
        binder.setTextureUnit(16, 1);
        context.textures.bind(secondTextureName);
        binder.setTextureUnit(20, 2);
        context.textures.bind(thirdTextureName);
        binder.setColor(42, owner.glowColorA);
        binder.setColor(43, owner.glowColorB);
        // light direction in view space
        scratchVector.set(context.getLight().getDirection());
        // The result is written back into the same vector, and reusing this one field avoids
        // allocating a vector on every draw.
        context.getViewMatrix().transformDirection(scratchVector, scratchVector);
        binder.setUniform(32, scratchVector);
    }
}
