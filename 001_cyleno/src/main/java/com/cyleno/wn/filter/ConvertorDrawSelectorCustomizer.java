package com.cyleno.wn.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

/**
 * {@link DrawSelectorCustomizer} extension with options to select other transformations
 * (eg bonus merging)
 */
class ConvertorDrawSelectorCustomizer extends DrawSelectorCustomizer {

    private final JPanel panelExtras = new JPanel(new BorderLayout(0, 10));
    private final JPanel panelChecks; // contains checkboxes to allow merging bonus numbers into main numbers

    /**
     * one checkbox per bonus number; only those for bonus numbers from the main pool
     * are shown, and all of them are unchecked by default.
     */
    private final JCheckBox[] checkPositions;

    public ConvertorDrawSelectorCustomizer(WinningNumbersImpl wn, AbstractDrawFilter filter, DrawConvertor convertor) {
        super(wn, filter);
        add(panelExtras, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        panelExtras.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        panelChecks = new JPanel(new GridLayout(0, 1, 0, 3));
        panelExtras.add(panelChecks, BorderLayout.CENTER);
        TicketConfig drawConfig = Lottery.getCurrent().getDrawConfig();
        this.checkPositions = new JCheckBox[drawConfig.getBonusNumberCount()];
        if (checkPositions.length == 1) {
            checkPositions[0] = new JCheckBox(NbBundle.getMessage(ConvertorDrawSelectorCustomizer.class, "Lbl_MergeSingleBonus"));
        } else {
            for (int i = 0; i < checkPositions.length; i++) {
                checkPositions[i] = new JCheckBox(NbBundle.getMessage(ConvertorDrawSelectorCustomizer.class, "Lbl_MergeBonusPosition", i + 1));
            }
        }

        // initialize the checkboxes
        for (int i = 0; i < checkPositions.length; i++) {
            checkPositions[i].setSelected(false);
            // do not allow 'other' bonus numbers to be merged in the main numbers
            // other number are those having a different pool (eg Powerball, Powerplay)
            if ("main".equals(drawConfig.getBonusNumberPoolId(i))) {
                panelChecks.add(checkPositions[i]);
            }
        }
        if (convertor instanceof BonusDrawConvertor) {
            boolean[] positionsToKeep = ((BonusDrawConvertor) convertor).getBonusPositionsToKeep();
            if (positionsToKeep.length == checkPositions.length) {
                for (int i = 0; i < positionsToKeep.length; i++) {
                    checkPositions[i].setSelected(!positionsToKeep[i]);
                }
            }
        }
    }

    DrawConvertor getDrawConvertor() {
        boolean[] bonusPositions = new boolean[checkPositions.length];
        for (int i = 0; i < bonusPositions.length; i++) {
            bonusPositions[i] = !checkPositions[i].isSelected();
        }
        return DrawConvertor.create(bonusPositions);
    }
}
