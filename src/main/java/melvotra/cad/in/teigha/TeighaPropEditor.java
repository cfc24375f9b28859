/*
 * Shows the triangulation panel under a titled border and passes initFrom and saveTo straight to
 * it. Its property list is therefore the panel's own.
 */
package melvotra.cad.in.teigha;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;

import melvotra.Intl;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

/** The import settings of Teigha (dxf, dwg) files: the triangulation. */
@SuppressWarnings("serial")
public class TeighaPropEditor extends guiPanel implements IEditor<IPropertySet> {

	public static final List<IPropertySet.Prop<?>> PROPS = TeighaTriangulationPnl.PROPS;

	private final TeighaTriangulationPnl d_triangulationPnl = new TeighaTriangulationPnl();

	public TeighaPropEditor() {
		setLayout(new BorderLayout());
		d_triangulationPnl.setBorder(BorderFactory.createTitledBorder(Intl.intl("Triangulation")));
		add(d_triangulationPnl, BorderLayout.CENTER);
	}

	@Override
	public void initFrom(IPropertySet props) {
		d_triangulationPnl.initFrom(props);
	}

	@Override
	public void saveTo(IPropertySet props) {
		d_triangulationPnl.saveTo(props);
	}
}
