package melvotra.geometry.objs.transform;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;

import melvotra.geometry.Plane3d;

/**
 * Various utility methods for retrieving {@link ITransform} objects.
 */
public class TransformUtil
{
  public static final IdentityXform IDENTITY = IdentityXform.INSTANCE;
  
  /**
   * {@link Predicate} to filter for transform elements that scale.
   */
  public static final Predicate<ITransform> SCALING_FILTER = (xform) -> 
          !(xform instanceof TranslateXform
          || xform instanceof RotateXform
          || xform instanceof MirrorXform
          || xform.isIdentity());

  /**
   * Returns a rotation transform based on the given axis and angle (in radians).
   */
  public static ITransform rotate(double axisX, double axisY, double axisZ, double angle)
  {
    // Only an angle of exactly 0 short-circuits, so 2π still gives a RotateXform even though it
    // turns nothing.
    if(angle == 0)
      return IDENTITY;
    else
      return new RotateXform(axisX, axisY, axisZ, angle);
  }
  
  /**
   * Returns a rotation transform about the given axis and angle.<br>
   * Caller must ensure that given axis is unit length.
   */
  public static ITransform rotate(AxisAngle4d angle)
  {
    // As above, only an angle of exactly 0 yields the identity.
    if(angle.angle == 0)
      return IDENTITY;
    else
      return new RotateXform(angle);
  }
  
  /**
   * Returns a rotation transform using given quaternion.<br>
   * Caller must ensure that quat is unit length.
   */
  public static ITransform rotate(Quat4d quat)
  {
    // For a unit quaternion, w is the cosine of half the angle, so w of exactly 1.0 means zero
    // rotation.
    if(quat.w == 1.0)
      return IDENTITY;
    else
      return new RotateXform(quat);
  }

  /**
   * Returns a scale transform with each axis scaled by the given amount.
   */
  public static ITransform scale(double x, double y, double z)
  {
    // Identity requires every factor to be exactly 1.
    if(x == 1.0 && y == 1.0 && z == 1.0) 
      return IDENTITY;
    else
      return new ScaleXform(x, y, z);
  }

  /**
   * Returns a translation transform with each axis translated by the given amount.
   */
  public static ITransform translate(double x, double y, double z)
  {
    // -0.0 compares equal to 0, so a shift by negative zeros also yields the identity.
    if(x == 0 && y == 0 && z == 0)
      return IDENTITY;
    else
      return new TranslateXform(x, y, z);
  }
  
  /**
   * Returns a transform that mirrors geometry across the given plane.
   */
  public static ITransform mirror(Plane3d mirrorPlane)
  {
    // Always a new MirrorXform: a mirror is never replaced by the identity.
    return new MirrorXform(mirrorPlane);
  }
  
  /** 
   * Iterates the given transform, passing each non-concatenated element to the given consumer,
   * visiting the left side of a concatenation before its right side.
   */
  public static void iterateLastToFirst(ITransform xform, Consumer<ITransform> proc)
  {
    // Recursion depth equals the nesting depth of ConcatTransform.
    if(xform instanceof ConcatTransform)
    {
      ConcatTransform combo = (ConcatTransform)xform;
      // Left is the part applied last, so it is reported before right.
      iterateLastToFirst(combo.left, proc);
      iterateLastToFirst(combo.right, proc);
    }
    else
    {
      proc.accept(xform);
    }
  }
  
  /** 
   * Iterates the given transform, passing each non-concatenated element to the given consumer,
   * visiting the right side of a concatenation (applied first) before its left side.
   */
  public static void iterateFirstToLast(ITransform xform, Consumer<ITransform> proc)
  {
    if(xform instanceof ConcatTransform)
    {
      ConcatTransform combo = (ConcatTransform)xform;
      // Right is applied first, so it is reported before left.
      iterateFirstToLast(combo.right, proc);
      iterateFirstToLast(combo.left, proc);
    }
    else
    {
      proc.accept(xform);
    }
  }

  /** 
   * Iterates transform, as per {@link #iterateLastToFirst(ITransform, Consumer)}
   * and returns the first element that matches the given predicate or null if none match.  
   */
  public static ITransform findTransformLastToFirst(ITransform xform, Predicate<ITransform> pred)
  {
    // A one-element array lets the lambda store the result while capturing only an effectively
    // final local.
    ITransform[] found = {null};
    
    try
    {
      iterateLastToFirst(xform, (innerXform) -> 
      {
        if(pred.test(innerXform))
        {
          found[0] = innerXform;
          // A Consumer cannot stop the walk, so an unchecked exception cuts it short after the
          // first match.
          throw new CancellationException();
        }
      });
    }
    catch(CancellationException e)
    {
      // iteration stopped at the first match
    }
    // Null when nothing matched, or when pred threw a CancellationException before any match.
    return found[0];
  }
}
