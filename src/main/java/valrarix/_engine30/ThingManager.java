/*
 * Holds up to 64 Things in a fixed slot array and drives their update, draw, hit testing and
 * resource loading. count is one past the highest slot the loops must visit, so most loops stop at
 * count rather than at the array end. add fills the first empty slot, updateAll clears destroyed
 * Things out of their slots, and the remove methods scan every slot and then recompute count. Most
 * methods synchronize on the manager; releaseAll and setName do not.
 */
package valrarix._engine30;

import java.lang.reflect.Array;

public class ThingManager {
  private int count = 0;
  private final Matrix scratchMatrix = new Matrix();
  /**
   * A label for the log.
   */
  private String name = "";

  protected volatile Thing[] things = new Thing[64];

  /**
   * Recomputes count from scratch as the highest filled index plus one: slots 0 and 5 filled give
   * 6, and an empty array gives 0.
   */
  private synchronized void updateCount() {
    count = -1;

    for (int i = 0; i < things.length; i++) {
      if (things[i] != null) {
        count = i;
      }
    }

    count++;
  }

  public synchronized void update(float dt) {
    updateAll(dt, false);
  }

  public synchronized void updateAll(float dt, boolean tick) {
    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null) {
        if (t.isDestroyed()) {
          t.detach();
          things[i] = null;
          // Only a destroyed Thing in the last counted slot shrinks count, and only by one. If
          // slots 2 and 3 are both destroyed with a count of 4, count ends at 3 with slot 2 left
          // empty inside it.
          if (count == i + 1) {
            count--;
          }
        } else {
          // tick honours each Thing's visible and paused flags; update ignores them.
          if (tick) {
            t.tick(dt);
          } else {
            t.update(dt);
          }
        }
      }
    }
  }

  public synchronized void drawAll(RenderContext context) {
    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null) {
        t.draw(context);
      }
    }
  }

  public synchronized <T extends Thing> void collectThings(T[] toPopulate, Class<T> type) {
    int offset = 0;

    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null && !t.isDestroyed() && type.isInstance(t)) {
        // Once the array is full, the remaining matches are dropped after a warning; entries left
        // unused are set to null below.
        if (offset == toPopulate.length) {
          DebugLog.log("WARNING: too many Things found for the provided list!");
          break;
        }

        toPopulate[offset] = type.cast(t);
        offset++;
      }
    }

    while (offset < toPopulate.length) {
      toPopulate[offset] = null;
      offset++;
    }
  }

  public boolean checkCollisions(
      float pressX, float pressY, int surfaceWidth, int surfaceHeight, int type) {
    return checkCollisions(pressX, pressY, surfaceWidth, surfaceHeight, type, true);
  }

  public synchronized boolean checkCollisions(
      float pressX, float pressY, int surfaceWidth, int surfaceHeight, int type, boolean collide) {
    boolean result = false;

    float aspect = (float) surfaceWidth / (float) surfaceHeight;

    float screenX = Utility.screenToNormalizedX(pressX, surfaceWidth);
    float screenY = Utility.screenToNormalizedY(pressY, surfaceHeight);

    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null) {
        // Every Thing is tested even after a hit, so with collide set several overlapping Things
        // may all respond.
        result |= t.checkCollision(screenX, screenY, aspect, collide, type);
      }
    }

    return result;
  }

  /**
   * No duplicate check is made, so a Thing added twice takes two slots. Returns false and logs
   * when all 64 slots are full.
   */
  public synchronized boolean add(Thing thing) {
    boolean added = false;

    for (int i = 0; i < things.length; i++) {
      if (things[i] == null) {
        things[i] = thing;
        thing.thingManager = this;

        if (i >= count) {
          count = i + 1;
          if (count > things.length) {
            count = things.length;
          }
        }

        added = true;
        break;
      }
    }

    if (!added) {
      DebugLog.error("ERROR: thingManager out of space!");
    }

    return added;
  }

  public synchronized <T extends Thing> boolean removeByClass(Class<T> type) {
    boolean removed = false;
    for (int i = 0; i < things.length; i++) {
      Thing t = things[i];
      if (t != null && type.isInstance(t)) {
        t.detach();
        things[i] = null;
        removed = true;
      }
    }

    updateCount();

    return removed;
  }

  public synchronized boolean removeByName(String name) {
    boolean removed = false;
    for (int i = 0; i < things.length; i++) {
      Thing t = things[i];

      if (t != null
          && t.name != null
          && (t.name == name || t.name.contentEquals(name))) {
        t.detach();
        things[i] = null;
        removed = true;
      }
    }

    updateCount();
    return removed;
  }

  public synchronized <T extends Thing> int countByClass(Class<T> type) {
    int result = 0;

    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      // Destroyed Things are left out here as in collectThings, so getAllOfType gets an array of
      // exactly the right length.
      if (t != null && !t.isDestroyed() && type.isInstance(t)) {
        result++;
      }
    }

    return result;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Preloads each Thing's mesh, its texture and its particle model's mesh
   * and texture, so the first draw doesn't stall on loading. Anything missed still loads lazily.
   */
  public synchronized void loadResources(RenderContext context) {
    DebugLog.log("ThingManager " + name + " loading resources");
    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null) {
        if (t.meshName != null) {
          context.meshes.requestMesh(t.meshName);
        }
        if (t.textureName != null) {
          context.textures.load(t.textureName);
        }
        if (t.model != null) {
          context.meshes.requestMesh(t.model.modelName);
          context.textures.load(t.model.textureName);
        }
      }
    }
  }

  public void releaseAll(RenderContext context) {
    for (int i = 0; i < count; i++) {
      Thing t = things[i];

      if (t != null) {
        t.release(context);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized <T extends Thing> T[] getAllOfType(Class<T> type) {
    // Counting and collecting both run under this manager's lock, so no add or remove through the
    // manager can happen between them.
    T[] result = (T[]) Array.newInstance(type, countByClass(type));
    collectThings(result, type);
    return result;
  }
}
