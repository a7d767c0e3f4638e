package valrarix._engine30;

public class SegmentTransformer implements Transformer {
	
	private Vector3 start; 
	private Vector3 direction;
	private float length;

	public SegmentTransformer(float x1,float y1,float z1,float x2,float y2,float z2) {
		start = new Vector3(x1,y1,z1);
		direction = new Vector3(x2,y2,z2);
		// The end point less start gives the segment's length and then its unit direction.
		direction.subtract(start);
		length = direction.length();
		direction.normalize();
	}

	@Override
	public void transform(Vector3 vector) {
		vector.set(direction);
		// Picks a point along the segment, from start up to end.
		vector.scale(RandomUtil.randomFloat(0,length));
		vector.add(start);
	}
}
