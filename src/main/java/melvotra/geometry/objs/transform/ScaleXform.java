/*
 * Immutable per-axis scale: it builds a diagonal matrix, merges with another scale by multiplying
 * factors, inverts by taking reciprocals, and gives a transformer that multiplies point and vector
 * components in place. Any other kind of transform goes to the interface's default concatenation,
 * and an all-ones scale optimizes to the shared identity instance.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.objs.IDOF;

/**
 * Non-uniform stretching along the X, Y, or Z axis.
 */
public class ScaleXform implements ITransform, Serializable
{
  private static final long serialVersionUID = 1L;

  public final double x;
  public final double y;
  public final double z;
  
  public ScaleXform(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  @Override
  public boolean equals(Object o)
  {
    return o == this 
        || ((o instanceof ScaleXform)
          && ((ScaleXform)o).x == this.x
          && ((ScaleXform)o).y == this.y
          && ((ScaleXform)o).z == this.z);
  }

  /**
   * Since + binds tighter than ^, the three hashes are summed first and only the sum is XORed with
   * the constant.
   */
  @Override
  public int hashCode()
  {
    // XOR a 'random' constant so that different types of transforms don't give the same value
    return (0x239fa83 ^ Double.hashCode(x) + Double.hashCode(y) + Double.hashCode(z));
  }

  @Override
  public Matrix4d toMatrix(boolean add_safe)
  {
    // The factors sit on the diagonal and the last column is zero apart from the 1, so the matrix
    // has no translation part.
    return new Matrix4d(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1);
  }

  @Override
  public IDOF getDOF()
  {
    return IDOF.FREE;
  }
  
  @Override
  public ITransform concatenate(ITransform xform)
  {
    // scale transforms can always be merged
    if (xform instanceof ScaleXform)
    {
      ScaleXform rightScaleXform = (ScaleXform)xform;
      // Factors multiply per axis in either order, e.g. (2, 3, 1) concatenated with (0.5, 2, 4)
      // gives (1, 6, 4).
      return new ScaleXform(this.x * rightScaleXform.x, this.y * rightScaleXform.y, this.z * rightScaleXform.z);
    }
    return ITransform.super.concatenate(xform);
  }
  
  @Override
  public ITransform invert() throws NoninvertibleTransformException
  {
    // A zero factor collapses an axis and has no reciprocal; otherwise each factor is inverted,
    // e.g. (2, 4, 0.5) becomes (0.5, 0.25, 2).
    if (this.x == 0d || this.y == 0d || this.z == 0d)
      throw new NoninvertibleTransformException(Intl.intl("Non-invertible scale transform: contains 0 scaling factor."));
    else
      return new ScaleXform(1d / this.x, 1d / this.y, 1d / this.z);
  }
 
  @Override
  public ITransform optimize()
  {
    if (isIdentity())
      return IdentityXform.INSTANCE;
    return ITransform.super.optimize();
  }
  
  @Override
  public ITransformer getTransformer()
  {
    return new ITransformer()
    {
      @Override
      public void transform(Point3d pointInCartesian)
      {
        // Edits the caller's point in place, using the factors of the enclosing transform.
        pointInCartesian.x *= x;
        pointInCartesian.y *= y;
        pointInCartesian.z *= z;
      }

      @Override
      public void transform(Vector3d vectorInCartesian)
      {
        // Vectors are scaled exactly like points, because a scale has no translation part to leave
        // out.
        vectorInCartesian.x *= x;
        vectorInCartesian.y *= y;
        vectorInCartesian.z *= z;
      }    
    };
  }

  @Override
  public boolean isIdentity()
  {
    // Exact comparison, so a factor such as 0.9999999 left by rounding keeps this a real scale.
    return this.x == 1d && this.y == 1d && this.z == 1d;
  }
  
  @Override
  public String toString()
  {
    return String.format("Scale: (%s, %s, %s)", Double.toString(x), Double.toString(y), Double.toString(z));
  }
}
