/*
 * Immutable translation by a fixed offset: it builds a matrix with the offset in its last column,
 * merges with another translation by adding offsets, inverts by negating them, and gives a
 * transformer that shifts points in place but leaves vectors alone. Any other kind of transform
 * goes to the interface's default concatenation, and a zero offset optimizes to the shared
 * identity instance.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IDOF;

public class TranslateXform implements ITransform, Serializable
{
  private static final long serialVersionUID = 1L;
  
  public final double x;
  public final double y;
  public final double z;
  
  public TranslateXform(Tuple3d trans)
  {
    // Copies the tuple's components into the fields, so later changes to the tuple do not affect
    // this transform.
    this(trans.x, trans.y, trans.z);
  }
  
  public TranslateXform(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  @Override
  public boolean equals(Object o)
  {
    return o == this 
        || ((o instanceof TranslateXform)
          && ((TranslateXform)o).x == this.x
          && ((TranslateXform)o).y == this.y
          && ((TranslateXform)o).z == this.z);
  }
  
  @Override
  public int hashCode()
  {
    // XOR a constant so that different types of transforms don't give the same value; + 0.0 makes -0.0 hash as 0.0, which equals it
    return (0x123498fe ^ Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0) + Double.hashCode(z + 0.0));
  }
  
  @Override
  public Matrix4d toMatrix(boolean add_safe)
  {
    // The offset fills the fourth column, so it moves points (w = 1) but not direction vectors (w
    // = 0).
    return new Matrix4d(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
  }
  
  @Override
  public IDOF getDOF()
  {
    return IDOF.FREE;
  }
  
  @Override
  public ITransform concatenate(ITransform xform)
  {
    // translates can always be concatenated.
    if (xform instanceof TranslateXform)
    {
      TranslateXform rightTranslateXform = (TranslateXform)xform;
      // Offsets add per axis, e.g. (1, 2, 3) concatenated with (4, -2, 0) gives (5, 0, 3).
      return new TranslateXform(this.x + rightTranslateXform.x, this.y + rightTranslateXform.y, this.z + rightTranslateXform.z);
    }
    return ITransform.super.concatenate(xform);
  }
  
  @Override
  public ITransform invert() throws NoninvertibleTransformException
  {
    // Negating the offset always gives an inverse, so unlike a scale this never throws.
    return new TranslateXform(-this.x, -this.y, -this.z);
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
        pointInCartesian.x += x;
        pointInCartesian.y += y;
        pointInCartesian.z += z;
      }
      
      // A translation does not change a direction, matching the zero w a vector has in the matrix
      // form.
      @Override
      public void transform(Vector3d vectorInCartesian)
      {
        // do nothing
      }
    };
  }
  
  @Override
  public boolean isIdentity()
  {
    return this.x == 0 && this.y == 0 && this.z == 0;
  }
  
  @Override
  public String toString()
  {
    return String.format("Translate: (%s, %s, %s)", Double.toString(x), Double.toString(y), Double.toString(z));
  }
}
