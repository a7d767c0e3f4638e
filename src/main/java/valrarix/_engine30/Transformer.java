/*
 * Contract for filling a vector in place; the shown implementations overwrite it with a random
 * point.
 */
package valrarix._engine30;

public interface Transformer {
	
	public abstract void transform(Vector3 vector);
	
}
