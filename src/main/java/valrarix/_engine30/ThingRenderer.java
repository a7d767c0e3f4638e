/*
 * Base for custom drawing hooks that Thing.drawWithProgram calls with the active shader binder.
 */
package valrarix._engine30;

public abstract class ThingRenderer {
  final Thing thing;
  
  public ThingRenderer(Thing thing) {
    this.thing = thing;
  }
  
  public abstract void draw(RenderContext context, AttribBinder binder);
}
