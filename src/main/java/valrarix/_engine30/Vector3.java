/*
 * A mutable three-float vector. Instance methods change this vector in place, while the static
 * helpers either write into a result argument or return a scalar. equals compares components
 * exactly, and hashCode is kept consistent with it.
 */
package valrarix._engine30;

import java.io.Serializable;

public class Vector3 implements Serializable {
  public float z;
  public float y;
  public float x;

  /**
   * Takes x first but passes y first to atan2; the radian result is scaled to degrees, so (0, 1)
   * gives 90.
   */
  public static float atan2Degrees(float x, float y) {
    return (float) Math.atan2(y, x) * 57.295776f;
  }

  public static float dot(float ax, float ay, float az, float bx, float by, float bz) {
    return ax * bx + ay * by + az * bz;
  }

  public static void subtract(Vector3 result, Vector3 a, Vector3 b) {
    result.set(a.x - b.x, a.y - b.y, a.z - b.z);
  }

  /**
   * A percent of 0 gives start and 1 gives end; 0.25 from 0 to 10 gives 2.5. Values outside 0 to 1
   * are not clamped and extrapolate.
   */
  public static void lerp(Vector3 result, Vector3 start, Vector3 end, float percent) {
    float remaining = 1.0f - percent;
    
    result.set(
        end.x * percent + start.x * remaining,
        end.y * percent + start.y * remaining,
        end.z * percent + start.z * remaining);
  }

  public static float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
     float dX = x1 - x2;
     float dY = y1 - y2;
     float dZ = z1 - z2;

     return (float) Math.sqrt(dX * dX + dY * dY + dZ * dZ);
  }

  /**
   * All three components go into locals before any are written, so result may be the same object
   * as v1 or v2.
   */
  public static void cross(Vector3 result, Vector3 v1, Vector3 v2) {
    float x = (v1.y * v2.z) - (v1.z * v2.y);
    float y = (v1.z * v2.x) - (v1.x * v2.z);
    float z = (v1.x * v2.y) - (v1.y * v2.x);
    result.x = x;
    result.y = y;
    result.z = z;
  }

  public static void interpolate(Vector3 result, Vector3 lhs, Vector3 rhs, float interpolant2) {
    result.set(Utility.interpolate(lhs.x, rhs.x, interpolant2),
                    Utility.interpolate(lhs.y, rhs.y, interpolant2),
                    Utility.interpolate(lhs.z, rhs.z, interpolant2));
  }

  public static float length(float x, float y, float z) {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  public void normalize() {
    float length = length(x, y, z);
    // A zero vector is left as it is rather than divided by zero.
    if (length != 0.0f) {
      float adjustment = 1.0f / length;
      x = x * adjustment;
      y = y * adjustment;
      z = z * adjustment;
    }
  }

  public Vector3() {
    this.x = this.y = this.z = 0;
  }

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void setUniform(float c) {
    set(c, c, c);
  }

  public void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void set(Vector3 v) {
    this.x = v.x;
    this.y = v.y;
    this.z = v.z;
  }

  public float length() {
    return length(this.x, this.y, this.z);
  }

  public void add(Vector3 other) {
    add(other.x, other.y, other.z);
  }

  public void scale(float scalar) {
    this.x *= scalar;
    this.y *= scalar;
    this.z *= scalar;
  }

  public boolean equalsComponents(float x, float y, float z) {
    return this.x == x && this.y == y && this.z == z;
  }

  public float angle2D() {
    return atan2Degrees(this.x, this.y);
  }

  public void subtract(Vector3 other) {
    subtract(other.x, other.y, other.z);
  }

  /**
   * Rotates about the z axis by an angle in degrees and leaves z alone; rotating (1, 0) by 90
   * gives about (0, 1). The new x is held in a local so that y is computed from the original x.
   */
  public void rotateZ(float angle) {
    float radians = angle / 57.295776f;
    float sin = (float) Math.sin(radians);
    float cos = (float) Math.cos(radians);
    float x = (cos * this.x) - (sin * this.y);
    float y = (sin * this.x) + (cos * this.y);
    
    this.x = x;
    this.y = y;
  }

  public void add(float x, float y, float z) {
    this.x += x;
    this.y += y;
    this.z += z;
  }

  public float dot(Vector3 other) {
    return dot(x, y, z, other.x, other.y, other.z);
  }

  public void subtract(float x, float y, float z) {
    this.x -= x;
    this.y -= y;
    this.z -= z;
  }

  public float dot(float x, float y, float z) {
    return dot(this.x, this.y, this.z, x, y, z);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Vector3)) return false;

    Vector3 v = (Vector3) o;
    // Exact float comparison: 0 and -0 match, and a NaN component never matches another vector.
    return equalsComponents(v.x, v.y, v.z);
  }

  @Override
  public int hashCode() {
    int hash    = 17;
    // Adding 0 turns -0 into 0, which equals treats as the same value.
    hash = 31 * hash + Float.floatToIntBits(x + 0f);
    hash = 31 * hash + Float.floatToIntBits(y + 0f);
    hash = 31 * hash + Float.floatToIntBits(z + 0f);
    return hash;
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
