/*
 * Checks the transform classes through TransformUtil: composing translate, scale and rotate and
 * applying the result as a transformer or a matrix, inverting, merging scales and mirrors,
 * optimising to the identity, refusing singular inverses, and walking or searching the parts of a
 * ConcatTransform in both orders.
 */
package melvotra.geometry.objs.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.IDOF;

public class TransformTest
{
	@Test
	public void concatenatesInvertsAndOptimizes() throws NoninvertibleTransformException
	{
		// The last concatenated part acts first: (1,0,0) is turned to (0,1,0), scaled to (0,2,0),
		// then moved to (1,4,3).
		ITransform t = TransformUtil.translate(1, 2, 3).concatenate(TransformUtil.scale(2, 2, 2))
				.concatenate(TransformUtil.rotate(0, 0, 1, Math.PI / 2));
		Point3d p = new Point3d(1, 0, 0);
		t.getTransformer().transform(p);
		assertTrue(p.epsilonEquals(new Point3d(1, 4, 3), 1e-12));

		Point3d q = new Point3d(1, 0, 0);
		t.toMatrix(false).transform(q);
		assertTrue(q.epsilonEquals(p, 1e-12));

		t.invert().getTransformer().transform(p);
		assertTrue(p.epsilonEquals(new Point3d(1, 0, 0), 1e-12));

		// merges and identities
		assertEquals(new ScaleXform(2, 6, 1), TransformUtil.scale(1, 2, 1).concatenate(TransformUtil.scale(2, 3, 1)));
		assertSame(TransformUtil.IDENTITY, TransformUtil.scale(1, 1, 1));
		// Mirror in the plane x = 1: (0,5,0) goes to (2,5,0), and two such mirrors cancel to the
		// shared identity.
		ITransform mirror = TransformUtil.mirror(new Plane3d(1, 0, 0, -1));
		assertSame(TransformUtil.IDENTITY, mirror.concatenate(TransformUtil.mirror(new Plane3d(1, 0, 0, -1))));
		Point3d m = new Point3d(0, 5, 0);
		mirror.getTransformer().transform(m);
		assertEquals(new Point3d(2, 5, 0), m);
		ITransform ident = new ConcatTransform(new ScaleXform(1, 1, 1), new MatrixXform(identity()));
		assertTrue(ident.optimize().isIdentity());
		// Optimising finds both parts to be identities and returns the IdentityXform singleton.
		assertSame(IdentityXform.INSTANCE, ident.optimize());
	}

	private static Matrix4d identity()
	{
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		return m;
	}

	@Test
	public void singularTransformsRefuseToInvert()
	{
		// A zero scale on y and an all-zero matrix both have no inverse, so invert must throw.
		for (ITransform t : new ITransform[] {new ScaleXform(1, 0, 1), new MatrixXform(new Matrix4d())})
		{
			try
			{
				t.invert();
				fail(t.toString());
			}
			catch (NoninvertibleTransformException expected)
			{
			}
		}
	}

	@Test
	public void iteratesAndFindsElements()
	{
		ITransform scale = new ScaleXform(2, 1, 1);
		ITransform move = new TranslateXform(1, 0, 0);
		ITransform t = new ConcatTransform(move, scale);
		// A translate combined with a non-uniform scale is expected to report a composite DOF
		// holding only FREE.
		assertEquals(new IDOF.CompositeDOF(Set.of(IDOF.FREE)), t.getDOF());

		List<ITransform> order = new ArrayList<>();
		TransformUtil.iterateLastToFirst(t, order::add);
		// For ConcatTransform(move, scale) the walks treat scale as first and move as last.
		assertEquals(List.of(move, scale), order);
		order.clear();
		TransformUtil.iterateFirstToLast(t, order::add);
		assertEquals(List.of(scale, move), order);

		assertSame(scale, TransformUtil.findTransformLastToFirst(t, TransformUtil.SCALING_FILTER));
		// A lone translate holds no scaling part, so the search returns null.
		assertEquals(null, TransformUtil.findTransformLastToFirst(move, TransformUtil.SCALING_FILTER));
	}
}
