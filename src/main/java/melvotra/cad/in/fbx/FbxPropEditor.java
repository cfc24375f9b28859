package melvotra.cad.in.fbx;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

/** The import settings of FBX files. */
@SuppressWarnings("serial")
public class FbxPropEditor extends guiPanel implements IEditor<IPropertySet> {

	/** true when the file's up axis is Y (the imported model is turned to Z up) */
	public static final IPropertySet.Prop<Boolean> Y_UP = new IPropertySet.Prop<>("FbxPropEditor.Y_UP", true);

	public static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(Y_UP);

	private final JCheckBox d_yUpFld = new JCheckBox(Intl.intl("The model's up axis is Y"));

	public FbxPropEditor() {
		final GridBagHelper gb = new GridBagHelper(this);
		gb.addRow(Intl.intl("Up axis:"), d_yUpFld);
		gb.finalizeRows();
	}

	@Override
	public void initFrom(IPropertySet props) {
		d_yUpFld.setSelected(props.get(Y_UP));
	}

	@Override
	public void saveTo(IPropertySet props) {
		props.set(Y_UP, d_yUpFld.isSelected());
	}
}
