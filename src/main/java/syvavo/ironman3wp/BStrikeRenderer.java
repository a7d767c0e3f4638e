/*
 * Supplies the flash's draw state: additive (ONE, ONE) blending, so the effect only brightens what
 * lies beneath it, and the owner's current tint in color slot 42.
 */
package syvavo.ironman3wp;

import valrarix._engine30.AttribBinder;
import valrarix._engine30.GL20;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingRenderer;

class BStrikeRenderer extends ThingRenderer {

	final BStrikeEffect owner;
	
	BStrikeRenderer(BStrikeEffect owner, Thing t) {
		super(t);
		this.owner = owner;
	}
	
	@Override
	public void draw(RenderContext c, AttribBinder binder) {
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
		binder.setColor(42, owner.colorTint);
	}

}
