/*
 * Opens a modal test dialog of formatted input fields with different settings and prints their
 * values. Four integer fields vary whether null is allowed, whether focus may leave on an error,
 * when edits commit, and a range filter. Two unit-double fields use a positive-only filter in
 * meters and a format with text aliases. Listeners on the first two fields print only when the
 * value really changes. On OK each field's value is printed in row order.
 */
package melvotra.gui.test;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Predicate;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.format.IntFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFormattedFld;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.theUtil;

public class FieldTest {

    public static void main(String[] args) {

        guiDialog dlg = new guiDialog(
                null, "guiFormattedFld test", guiDialog.OK | guiDialog.CANCEL);
        GridBagHelper helper = new GridBagHelper(dlg.getDialogPane());

        final guiFormattedFld iFld1 = newIntFld(
                false, true, null);
        // iFld1 is set not to commit on each valid edit, while iFld2 is set to commit on each
        // valid edit, so their change listeners can be compared.
        iFld1.setCommitOnValidEdit(false);
        guiFormattedFld iFld2 = newIntFld(
                false, false, null);
        iFld2.setCommitOnValidEdit(true);
        guiFormattedFld iFld3 = newIntFld(
                true, true, null);
        // The arguments to between match the row label 3 <= x < 9: the lower bound is inclusive
        // and the upper bound exclusive.
        guiFormattedFld iFld4 = newIntFld(
                false, false, IntVR.between(3, 9, true, false));

        ValueField udFld1 = ValueFields.udFld(DoubleVR.above(0.0, false), SI.METER);

        UnitDoubleFormat fmt = new UnitDoubleFormat(
                new ConstantUnitSrc(SI.METER), false);
        // Registers "blah" and "blah2" as aliases for 3 meters in this format.
        fmt.alias(new UnitDouble(3., SI.METER), "blah", "blah2");
        guiFormattedFld udFld2 = new guiFormattedFld(fmt, null);

        iFld1.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Events whose old and new values are equal under theUtil.equal print nothing.
                if (!theUtil.equal(evt.getOldValue(), evt.getNewValue()))
                    System.out.println("iFld1 changed: " + iFld1.getValue());
            }
        });

        iFld2.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (!theUtil.equal(evt.getOldValue(), evt.getNewValue()))
                    System.out.println("iFld2 changed: " + iFld2.getValue() + " "
                            + evt.getOldValue() + " " + evt.getNewValue());
            }
        });

        // Minus one foot lies outside the x > 0 range, so the dialog opens with a value the filter
        // does not allow.
        udFld1.setValue(new UnitDouble(-1., NonSI.FOOT));

        // Header row giving the order of the bracketed flags in the labels below.
        helper.addRow("[nullAllowed, yieldOnError, filter]", 0);
        helper.addRow("Int1 [f,t,null]:", iFld1);
        helper.addRow("Int2 [f,f,null]:", iFld2);
        helper.addRow("Int3 [t,t,null]:", iFld3);
        helper.addRow("Int4 [f,f,3 <= x < 9]:", iFld4);
        helper.addRow("UD1  [f,f,x > 0]:", udFld1);
        helper.addRow("UD2  [f,f,blah,blah2]:", udFld2);
        helper.finalizeRows();

        // Values are printed only when the dialog ends with OK; cancelling prints nothing.
        if (dlg.doModal() == guiDialog.OK) {
            System.out.println(iFld1.getValue());
            System.out.println(iFld2.getValue());
            System.out.println(iFld3.getValue());
            System.out.println(iFld4.getValue());
            System.out.println(udFld1.getValue());
            System.out.println(udFld2.getValue());
        }
    }


    /**
     * Wraps IntFormat in a Formatter with the given filter and null flag; the first three fields
     * pass a null filter.
     */
    private static guiFormattedFld<Integer> newIntFld(boolean nullAllowed, boolean yieldOnError, Predicate<Integer> filter) {
        guiFormattedFld<Integer> fld = new guiFormattedFld<>(
                new guiFormattedFld.Formatter(new IntFormat(), filter, nullAllowed), null
        );
        fld.setYieldFocusOnError(yieldOnError);
        return fld;
    }
}
