package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.Set;

/**
 * The degrees of freedom of a transform or a node.
 */
public interface IDOF extends Serializable
{
	/** Unconstrained. */
	public static final IDOF FREE = new Free();

	final class Free implements IDOF
	{
		private static final long serialVersionUID = 1L;

		private Object readResolve()
		{
			return FREE;
		}

		@Override
		public String toString()
		{
			return "FREE";
		}
	}

	/**
	 * The combination of several degrees of freedom.
	 */
	public static class CompositeDOF implements IDOF
	{
		private static final long serialVersionUID = 1L;

		public final Set<IDOF> dofs;

		public CompositeDOF(Set<IDOF> dofs)
		{
			this.dofs = dofs;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof CompositeDOF && ((CompositeDOF)o).dofs.equals(dofs);
		}

		@Override
		public int hashCode()
		{
			return dofs.hashCode();
		}
	}
}
