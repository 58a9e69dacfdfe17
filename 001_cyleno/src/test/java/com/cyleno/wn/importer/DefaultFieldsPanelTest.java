/*
 * Each test drives the import by hand in a fixed order. It sets text on ImportData, splits the
 * text into fields and maps the columns through FieldMapping. Then DefaultFieldsPanel's
 * initSettings, isInputValid and doValidate turn the lines into draws held in data. The
 * UiTestLottery rule opens the lottery each test names.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.DrawDateImpl;

import java.awt.Component;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The default-values step of the import wizard: a pick-3 lottery drawn twice a
 * day imported from text without the draw's name; the draw chosen as default
 * goes into every imported date, and lines that don't parse are left out.
 */
public class DefaultFieldsPanelTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    @Test
    public void missingDrawNameTakesTheDefault() throws Exception {
        lottery.open("_usa/NY_numbers");

        ImportData data = new ImportData();
        // The third line has "x" where a number belongs, so only two draws reach the count at 55.
        data.setInput(new ClipboardInputSource(null, "05.01.2024 1 2 3\n06.01.2024 4 5 6\n07.01.2024 x 5 6\n"));
        data.toFields(data.getLines(), true);
        FieldMapping fm = data.getImportSettings().getFieldMapping();
        // The type at index 1 of getFields() serves as the number type for all three number
        // columns.
        FieldType number = fm.getFields()[1];
        fm.map(new FieldType[]{FieldType.Date_DayOfMonth, FieldType.Date_Month, FieldType.Date_Year, number, number, number});
        assertNull(fm.checkMapping());
        // No column holds the draw's name, so a default is needed; the panel stays invalid until
        // one is chosen.
        assertTrue(fm.isDefaultsRequired());

        DefaultFieldsPanel panel = new DefaultFieldsPanel(data);
        panel.initSettings();
        assertFalse("no default draw yet", panel.isInputValid());
        JComboBox drawCombo = null;
        // Only the last combo box among the panel's direct children is kept; the next assertion on
        // its items shows it is the draw choice.
        for (Component c : panel.getComponents()) {
            if (c instanceof JComboBox) {
                drawCombo = (JComboBox) c;
            }
        }
        assertEquals("Evening", drawCombo.getItemAt(1));
        // Choosing index 1 stores "Evening" as the NumberSet default, and every draw gets drawId
        // 1, as the loop below checks.
        drawCombo.setSelectedIndex(1);
        assertTrue(panel.isInputValid());
        assertEquals("Evening", fm.getDefaultValue(FieldType.NumberSet));

        assertTrue(panel.doValidate());
        assertEquals(2, data.getDraws().size());
        for (Draw d : data.getDraws()) {
            assertEquals(1, ((DrawDateImpl) d.getDate()).getDrawId());
        }
        // get(1) is the second good line, "06.01.2024 4 5 6".
        assertEquals("[4, 5, 6]", java.util.Arrays.toString(data.getDraws().get(1).getNumbers(null)));
    }

    @Test
    public void drawLabelsAreOfferedAsTheImporterReadsThem() throws Exception {
        // Sportka names its two draws of a day "1." and "2.", and "." also separates the fields
        lottery.openSportka();

        ImportData data = new ImportData();
        // Splitting at ";" and "." turns "1." into "1" plus an empty field, so there are 12
        // columns and the fifth is mapped to NONE.
        data.setInput(new ClipboardInputSource(null, "2026;44;Wed;1.;1;2;3;4;5;6;7\n2026;44;Wed;2.;8;9;10;11;12;13;14\n"));
        data.toFields(data.getLines(), true);
        FieldMapping fm = data.getImportSettings().getFieldMapping();
        FieldType number = fm.getFields()[1], bonus = fm.getFields()[2];
        fm.map(new FieldType[]{FieldType.Date_Year, FieldType.Date_WeekOfYear, FieldType.Date_DayOfWeek, FieldType.NumberSet,
            FieldType.NONE, number, number, number, number, number, number, bonus});
        assertNull(fm.checkMapping());

        DefaultFieldsPanel panel = new DefaultFieldsPanel(data);
        panel.initSettings();
        assertTrue(panel.doValidate());
        assertEquals(2, data.getDraws().size());
        for (Draw d : data.getDraws()) {
            // The "1." line, whose first number is 1, gets drawId 0 and the "2." line gets 1, with
            // no default chosen in the panel.
            assertEquals(d.getNumbers(null)[0] == 1 ? 0 : 1, ((DrawDateImpl) d.getDate()).getDrawId());
        }
    }
}
