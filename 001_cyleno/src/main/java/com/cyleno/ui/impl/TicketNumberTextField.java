/*
 * Text field for one ticket number. It shows the configured masked number as "*" with a masked
 * background and other numbers in plain integer form. setIntValue and getIntValue convert between
 * int and text, an input verifier blocks leaving the field with unparsable text, and gaining focus
 * selects the whole text.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TicketConfig;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

class TicketNumberTextField extends JTextField
{
	private final TicketConfig config;
	private final NumberFormat integerFormatter;
	private final boolean isBonusField;
	private static final String MASKED_NUMBER = "*";
	private Color normalBackground;
	private Color maskedBackground;

	public TicketNumberTextField(TicketConfig config, boolean isBonusField)
	{
		this.config = config;
		this.isBonusField = isBonusField;
		this.integerFormatter = new DecimalFormat("0");
		this.integerFormatter.setParseIntegerOnly(true);
		this.normalBackground = getBackground();
		// Bonus fields never show the masked look, because both backgrounds are the same.
		this.maskedBackground =  isBonusField ? normalBackground : Utilities.toMaskedColor(normalBackground);
		this.setInputVerifier(this.new NumberInputVerifier());
	}

	public int getIntValue()
	{
		// "*" maps back to whatever masked number the config defines.
		if (MASKED_NUMBER.equals(this.getText()))
		{
			return config.getMaskedNumber();
		}
		int retVal = -1;
		try
		{
			// NumberFormat.parse reads a leading number and may ignore trailing text, so "7x"
			// yields 7; empty or non-numeric text throws and leaves -1.
			retVal = integerFormatter.parse(this.getText()).intValue();
		}
		catch (ParseException e)
		{
			// unparsable text yields -1
		}
		return retVal;
	}

	public void setIntValue(int value)
	{
		if(this.config.isMaskedNumber(value))
		{
			this.setText(MASKED_NUMBER);
			this.setBackground(maskedBackground);			
		}
		else
		{
			this.setText(integerFormatter.format(value));
			this.setBackground(normalBackground);
		}
	}

	@Override
	protected void processFocusEvent(FocusEvent e)
	{
		super.processFocusEvent(e);
		if (e.getID() == FocusEvent.FOCUS_GAINED)
		{
			// Selecting all text on focus lets typing replace the old value.
			this.setSelectionStart(0);
			this.setSelectionEnd(getText().length());
		}
	}

	private class NumberInputVerifier extends InputVerifier
	{
		public NumberInputVerifier()
		{
		}

		/**
		 * Returning false keeps focus in the field. "*" passes only in non-bonus fields; all other
		 * text must parse fully as a long. Empty text, "7x", or "*" in a bonus field all beep and
		 * are rejected.
		 */
		@Override
		public boolean verify(JComponent input)
		{
			if (input instanceof JTextComponent)
			{
				JTextComponent txt = (JTextComponent) input;
				String value = txt.getText();
				if (MASKED_NUMBER.equals(value) && !isBonusField)
				{
					setBackground(maskedBackground);
					return true;
				}
				try
				{
					// The normal background is restored before parsing, so a field leaving the
					// masked state looks normal again even if the text is then rejected.
					setBackground(normalBackground);
					Long.parseLong(value);
				}
				catch (NumberFormatException e)
				{
					Toolkit.getDefaultToolkit().beep();
					return false;
				}
			}
			return true;
		}
	}
}
