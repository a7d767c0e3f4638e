/*
 * Static quaternion helpers for rotating vectors and points, converting a rotation matrix to a
 * quaternion and a quaternion to axis-angle form, and for multiplying, conjugating, normalizing
 * and spherical interpolation. x, y and z are read as the vector part and w as the scalar part.
 * Results go into objects the caller supplies, not new ones. Square roots use
 * android.util.FloatMath, and quatRotatePoint works through one static scratch vector with no
 * locking.
 */
package valrarix._engine30;

import android.util.FloatMath;

public class QuatMath {
    /**
     * Shared by every quatRotatePoint call, so calls from two threads at once write the same
     * vector.
     */
    private static final Vector3 scratchVector;
    
    static {
        scratchVector = new Vector3();
    }
    
    /**
     * Length of all four components, which is 1 for a unit quaternion.
     */
    public static float quatLength(Quaternion q) {
        return FloatMath.sqrt(q.w * q.w +
        q.x * q.x + q.y * q.y + q.z * q.z);
    }
    
    /**
     * Applies the rotation matrix of a unit quaternion, using doubled components so that each
     * product is 2·qi·qj. All three results are computed before any is written, so resultVector
     * may be the same object as vector. Example: 90 degrees about z is (0,0,√½,√½), which gives zz
     * = 1 and zw = 1, so (1,0,0) becomes (0,1,0).
     */
    public static void rotateVector(Vector3 resultVector,
        Quaternion quaternion, Vector3 vector) {
        
        float x = quaternion.x + quaternion.x;
        float y = quaternion.y + quaternion.y;
        float z = quaternion.z + quaternion.z;
        float xw = quaternion.w * x;
        float xx = quaternion.x * x;
        float xy = quaternion.x * y;
        float xz = quaternion.x * z;
        float yw = quaternion.w * y;
        float yy = quaternion.y * y;
        float yz = quaternion.y * z;
        float zw = quaternion.w * z;
        float zz = quaternion.z * z;
        
        x = vector.x * (1 - yy - zz) + vector.y * (xy - zw) + vector.z * (xz + yw);
        y = vector.x * (xy + zw) + vector.y * (1 - xx - zz) + vector.z * (yz - xw);
        z = vector.x * (xz - yw) + vector.y * (yz + xw) + vector.z * (1 - xx - yy);
        resultVector.x = x;
        resultVector.y = y;
        resultVector.z = z;
    }
    
    /**
     * Reads the three vectors as the rows of a rotation matrix. The first branch uses the trace
     * plus 1; the identity gives 4, so scale is 4, w is 1 and x, y and z are 0. When that sum is
     * near zero, the largest diagonal element decides which component comes from the square root,
     * which keeps the divisor away from zero.
     */
    public static void matrixToQuat(Quaternion quaternion,
        Vector3 sourceRow1, Vector3 sourceRow2, Vector3 sourceRow3) {
        
        float mat0 = sourceRow1.x + 1.0f + sourceRow2.y + sourceRow3.z;
        float scale;
        
        if (mat0 > 0.00001f) 
        {
            scale = FloatMath.sqrt(mat0) * 2;
            quaternion.x = (sourceRow2.z - sourceRow3.y) / scale;
            quaternion.y = (sourceRow3.x - sourceRow1.z) / scale;
            quaternion.z = (sourceRow1.y - sourceRow2.x) / scale;
            quaternion.w = 0.25f * scale;
        }
        else if (sourceRow1.x > sourceRow2.y && sourceRow1.x > sourceRow3.z) 
        {
            scale = FloatMath.sqrt(1 + sourceRow1.x - sourceRow2.y - sourceRow3.z) * 2;
            quaternion.x = 0.25f * scale;
            quaternion.y = (sourceRow1.y + sourceRow2.x) / scale;
            quaternion.z = (sourceRow3.x + sourceRow1.z) / scale;
            quaternion.w = (sourceRow2.z - sourceRow3.y) / scale;
        } 
        else if (sourceRow2.y > sourceRow3.z) 
        {
            scale = FloatMath.sqrt(1 + sourceRow2.y - sourceRow1.x - sourceRow3.z) * 2;
            quaternion.x = (sourceRow1.y + sourceRow2.x) / scale;
            quaternion.y = 0.25f * scale;
            quaternion.z = (sourceRow2.z + sourceRow3.y) / scale;
            quaternion.w = (sourceRow3.x - sourceRow1.z) / scale;
        } 
        else 
        {
            scale = FloatMath.sqrt(1 + sourceRow3.z - sourceRow1.x - sourceRow2.y) * 2;
            quaternion.x = (sourceRow3.x + sourceRow1.z) / scale;
            quaternion.y = (sourceRow2.z + sourceRow3.y) / scale;
            quaternion.z = 0.25f * scale;
            quaternion.w = (sourceRow1.y - sourceRow2.x) / scale;
        }
    }
    
    /**
     * For a unit quaternion the conjugate is the inverse rotation; result may be the same object
     * as source.
     */
    public static void quatConjugate(Quaternion result, Quaternion source) {
        result.set(-source.x, -source.y, -source.z, source.w);
    }
    
    /**
     * Hamilton product q1·q2, where order matters: in x,y,z,w order, q1 = (1,0,0,0) and q2 =
     * (0,1,0,0) give (0,0,1,0), and the reverse order gives (0,0,-1,0). All four values are
     * computed before set, so result may be either input.
     */
    public static void quatMultiply(Quaternion result, Quaternion q1, Quaternion q2) {
        float w = (q1.w * q2.w) - (q1.x * q2.x) - (q1.y * q2.y) - (q1.z * q2.z);
        
        float x = (q1.w * q2.x) + (q1.x * q2.w) + (q1.y * q2.z) - (q1.z * q2.y);
        float y = (q1.w * q2.y) - (q1.x * q2.z) + (q1.y * q2.w) + (q1.z * q2.x);
        float z = (q1.w * q2.z) + (q1.x * q2.y) - (q1.y * q2.x) + (q1.z * q2.w);
        result.set(x, y, z, w);
    }
    
    /**
     * Blends from start at param 0 toward end at param 1. start and end are copied into locals
     * before result is written, so result may be either input.
     */
    public static void quatSlerp(Quaternion result, Quaternion start, Quaternion end, float param)
    {
        float ax = start.x;
        float ay = start.y;
        float az = start.z;
        float aw = start.w;
        
        float qx, qy, qz, qw;
        float cosOmega, scalePlus, scaleDiff;
        
        cosOmega = start.x * end.x + start.y * end.y + start.z * end.z + start.w * end.w;
        
        // A negative dot product means end lies on the far side. Negating it gives the same
        // rotation but takes the shorter arc.
        if (cosOmega >= 0.0f) {
            qx = end.x;
            qy = end.y;
            qz = end.z;
            qw = end.w;
        } else {
            // flip the sign
            qx = -end.x;
            qy = -end.y;
            qz = -end.z;
            qw = -end.w;
            cosOmega *= -1.0f;
        }
        
        // calculate coefficients
        if ((1.0f + cosOmega) > Float.MIN_VALUE) {
            // When the two quaternions nearly match, sinOmega approaches zero, so plain linear
            // weights replace the sine ratios and the result is not renormalized here.
            if ((1.0f - cosOmega) > Float.MIN_VALUE) {
                // standard case (slerp)
                double omega = Math.acos(cosOmega);
                double sinOmega = Math.sin(omega);
                // Param 0 gives weights 1 and 0, which returns start; param 1 gives 0 and 1, which
                // returns the possibly negated end.
                scaleDiff = (float)(Math.sin((1.0f - param) * omega) / sinOmega);
                scalePlus = (float)(Math.sin(omega * param) / sinOmega);
            } else {
                // very close, do linear interp
                scaleDiff = 1 - param;
                scalePlus = param;
            }
            // calculate final values
            result.x = scaleDiff * ax + scalePlus * qx;
            result.y = scaleDiff * ay + scalePlus * qy;
            result.z = scaleDiff * az + scalePlus * qz;
            result.w = scaleDiff * aw + scalePlus * qw;
        } else {
            scaleDiff = (float) Math.sin((1.0f - param) * Math.PI * 0.5);
            scalePlus = (float) Math.sin(param * Math.PI * 0.5);
            
            result.x = scaleDiff * ax + scalePlus * qx;
            result.y = scaleDiff * ay + scalePlus * qy;
            result.z = scaleDiff * az + scalePlus * qz;
            result.w = aw;
        }
    }
    
    /**
     * Divides each component by the length in place; a zero quaternion gives NaN components.
     */
    public static void quatNormalize(Quaternion q) {
        float mag = QuatMath.quatLength(q);
        
        q.x /= mag;
        q.y /= mag;
        q.z /= mag;
        q.w /= mag;
    }
    
    /**
     * Writes the angle in radians into resultAxis.w and the axis into x, y and z. Example:
     * (0,0,√½,√½) gives angle 2·acos(√½) = π/2 and divisor √½, so the axis is (0,0,1). source must
     * be unit length, since a w beyond ±1 makes acos return NaN.
     */
    public static void quatToAxisAngle(Quaternion resultAxis, Quaternion source)
    {
        float mag;
        
        //First, write out the angle
        //Some trig here, namely, angle = acos(w) * 2
        resultAxis.w = (float)Math.acos(source.w) * 2;
        
        //Now, we divide out the magnitude
        mag = FloatMath.sqrt(1 - (source.w * source.w)); 
        // Near w = ±1, meaning almost no rotation, the divisor approaches 0, so 1 is used and the
        // tiny vector part passes through unscaled.
        mag = Math.abs(mag) < 0.0005f ? 1 : mag; //Arbitrary small number
        
        resultAxis.x = source.x / mag;
        resultAxis.y = source.y / mag;
        resultAxis.z = source.z / mag;
    }
    
    /**
     * Rotates only the x, y and z of point and copies its w unchanged. result may be point,
     * because the rotation is done in scratchVector first.
     */
    public static void quatRotatePoint(Quaternion result, Quaternion rotation, Quaternion point)
    {
        //convert the values to a vector3 so we can reuse some code;
        scratchVector.set(point.x, point.y, point.z);
        
        //rotate by the rotation
        rotateVector(scratchVector, rotation, scratchVector);
        
        result.set(scratchVector, point.w);
    }
}
