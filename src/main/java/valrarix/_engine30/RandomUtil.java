/*
 * Static range helpers that all draw from one shared Random.
 */
package valrarix._engine30;

import java.util.Random;

public class RandomUtil {
	
	public static Random random = new Random();  
	
	public static float randomFloat(float min,float max) {
		return min+(max-min)*random.nextFloat();
	}
	
	/**
	 * Upper bound excluded; max must exceed min or nextInt throws, e.g. (3,5) gives 3 or 4.
	 */
	public static int randomInt(int min,int max) {
		return min+random.nextInt(max-min);
	}

	public static long randomLong(long min,long max) {
		return ((long) ((max-min)*random.nextFloat()))+min;
	}

	public static boolean randomBoolean() {
		return (random.nextFloat()<0.5f);
	}
}
