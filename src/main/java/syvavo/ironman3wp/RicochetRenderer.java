/*
 * Sets the ricochet's blend and tint. (DST_COLOR, ONE) yields dst × (1 + src), so the flash
 * brightens lit pixels more than dark ones. The owner's tint goes to color slot 42.
 */
package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.GL20;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingRenderer;

class RicochetRenderer extends ThingRenderer {

    final RicochetEffect owner;

    RicochetRenderer(RicochetEffect owner, Thing t) {
        super(t);
        this.owner = owner;
    }

    @Override
    public void draw(RenderContext c, AttribBinder binder) {
        GL20.gl.glEnable(GL20.GL_BLEND);
        GL20.gl.glBlendFunc(GL20.GL_DST_COLOR, GL20.GL_ONE);
        binder.setColor(42, owner.colorTint);
    }

}
