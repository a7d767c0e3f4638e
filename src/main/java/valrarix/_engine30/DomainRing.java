/*
 * Picks a random point on a flat ring around a center whose plane is set by a normal. The
 * constructor builds a rotation from the +Z axis toward the normal once, and each transform call
 * reuses it.
 */
package valrarix._engine30;

public class DomainRing implements Transformer {
	protected Vector3 center;
	protected Vector3 normal;
	protected float innerRadius;
	protected float outerRadius;
	protected final Matrix matrix = new Matrix();
	
	public DomainRing(Vector3 center,Vector3 normal,float innerRadius,float outerRadius) {
		this.center = center;
		this.normal = normal;
		// The caller's normal vector is stored, not copied, so it is normalized in place.
		this.normal.normalize();
		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		
		Vector3 source = new Vector3(0,0,1);
		float angle = (float) Math.acos(source.dot(this.normal));
		angle *= 57.295776f;  // radians-to-degrees.
		Vector3.cross(source, source, this.normal);
		source.normalize();
		matrix.setRotation(angle,source);
		
		// An inverted range is repaired by setting the inner radius to 90% of the outer one, e.g.
		// outer 2 gives inner 1.8.
		if (this.innerRadius>this.outerRadius) {
			DebugLog.warn("WARNING: DomainRing inner radius is larger than outer radius!");
			this.innerRadius = 0.9f*this.outerRadius;
		}
	}
	
	@Override
	public void transform(Vector3 vector) {
		// Any prior value of the vector is discarded; the direction is rotated and normalized,
		// then the radius is drawn between inner and outer.
		vector.set(RandomUtil.randomFloat(-1,1),RandomUtil.randomFloat(-1,1),0);
		matrix.transform(vector,vector);
		vector.normalize();
		vector.scale(RandomUtil.randomFloat(innerRadius,outerRadius));
		vector.add(center);
	}
}
