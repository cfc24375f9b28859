package melvotra.cad.in.teigha;

import java.awt.Color;

import melvotra.cad.in.GeomImportSession;
import melvotra.util.IPropertySet;

/** A GeomImportSession for Teigha (dxf, dwg) files: Z up, and colours given by AutoCAD colour index too. */
public class TeighaGeomImportSession extends GeomImportSession {

	/** the grays of AutoCAD colour indices 250 to 255 */
	private static final int[] s_aciGrays = {51, 91, 132, 173, 214, 255};
	/** the brightness of the ten shades of each hue of AutoCAD colour indices 10 to 249 */
	private static final int[] s_aciShades = {255, 255, 204, 204, 153, 153, 127, 127, 76, 76};

	public TeighaGeomImportSession(ICallback callback, IPropertySet props) {
		super(callback, props);
	}

	@Override
	protected boolean isYUp(IPropertySet props) {
		return false;
	}

	/** the true colour when there is one, else the colour of the AutoCAD colour index (dfltColor's when by block or by layer) */
	@Override
	public void setCurrentColor(int dfltColor, int aciColor, int trueColorRGB, int entityTranslucency) {
		super.setCurrentColor(dfltColor, aciColor, trueColorRGB >= 0 ? trueColorRGB : aciToRGB(aciColor == 0 || aciColor == 256 ? dfltColor : aciColor), entityTranslucency);
	}

	/** @return the RGB of an AutoCAD colour index (white out of 1..255) */
	static int aciToRGB(int aci) {
		switch (aci) {
		case 1: return 0xFF0000;
		case 2: return 0xFFFF00;
		case 3: return 0x00FF00;
		case 4: return 0x00FFFF;
		case 5: return 0x0000FF;
		case 6: return 0xFF00FF;
		case 8: return 0x808080;
		case 9: return 0xC0C0C0;
		}
		if (aci >= 10 && aci < 250) // 24 hues of 15 degrees, each in five shades, full then half saturated
			return Color.HSBtoRGB((aci / 10 - 1) / 24f, aci % 2 == 0 ? 1f : 0.5f, s_aciShades[aci % 10] / 255f) & 0xFFFFFF;
		if (aci >= 250 && aci <= 255)
			return s_aciGrays[aci - 250] * 0x010101;
		return 0xFFFFFF;
	}
}
