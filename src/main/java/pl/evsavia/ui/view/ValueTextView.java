/*
 * Text view that shows a float as grouped decimal text between an optional prefix and suffix,
 * shows a dash for NaN, and can colour itself by the value's sign. The constructor only stores the
 * values it reads from XML attributes; the text is built by setValue, which setPrefix and
 * setSuffix also call. onDraw narrows the text horizontally when it overflows the view.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ValueTextView extends TextView
{
	private static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
	
	/**
	 * A space as grouping separator gives output such as 1 234 567.00 from both formatters.
	 */
	static
	{
		formatSymbols.setGroupingSeparator(' ');
	}
	
	private static DecimalFormat fourDigitsFormatter = new DecimalFormat("###,###,###,##0.0000", formatSymbols);
	private static DecimalFormat twoDigitsFormatter = new DecimalFormat("###,###,###,##0.00", formatSymbols);

	/**
	 * NaN until set; it renders as a dash and, with colouring on, in white.
	 */
	private float value = Float.NaN;
	private boolean colorSign = true;
	private String prefix;
	private String suffix;
	
	
	
	public ValueTextView(Context context)
	{
		super(context);
	}

	public ValueTextView(Context context, AttributeSet attr)
	{
		super(context, attr);
		for (int i=0; i!=attr.getAttributeCount(); i++)
		{
			String attrName = attr.getAttributeName(i);
			if ("value".equals(attrName))
				value = attr.getAttributeFloatValue(i, 0);
			else if ("color_sign".equals(attrName))
				colorSign = attr.getAttributeBooleanValue(i, false);
			else	if ("prefix".equals(attrName))
				prefix = attr.getAttributeValue(i);
			else	if ("suffix".equals(attrName))
				suffix = attr.getAttributeValue(i);
		}
		setTypeface(Typeface.MONOSPACE);
		setSingleLine(true);
		setTextScaleX(0.85f);
	}
	
	public boolean isColorSignEnabled()
	{
		return colorSign;
	}

	public void setColorSignEnabled(boolean colorSign)
	{
		this.colorSign = colorSign;
	}

	public float getValue()
	{
		return value;
	}

	public void setValue(float value)
	{
		setValue(value, 2);
	}
	/**
	 * Any digits value other than 4 gives two decimals. Example: prefix "$", value -1234.5 and
	 * digits 2 yield "$-1 234.50", drawn red when colouring is on.
	 */
	public void setValue(float value, int digits)
	{
		this.value = value;
		String txt =
							(prefix==null ? "" : prefix) + (Float.isNaN(this.value) ? "-" : formatValue(value, digits)) + (suffix==null ? "" : suffix); 
		setText(txt);
		// Restores the base scale so that onDraw may shrink it again for the new text.
		setTextScaleX(0.85f);
		// With colouring off, the previous text colour stays.
		if (colorSign)
			setTextColor(getColorForValue(this.value));
	}

	private String formatValue(float val, int digits) {
		return digits == 4 ? fourDigitsFormatter.format(val) : twoDigitsFormatter.format(val);
	}
	
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * Re-renders with two decimals even if the last setValue asked for four.
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
		setValue(value);
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
		setValue(value);
	}

	public int getColorForValue(float value)
	{
		// Red below zero, green above, white for zero and NaN.
		return Float.isNaN(value) ? Color.WHITE : (value<0 ? Color.RED : (value>0 ? Color.GREEN : Color.WHITE));
	}

	protected void onDraw(Canvas canvas)
	{
		float textWidth = getPaint().measureText(this.getText().toString());
		// Shrinks only while the scale is at or above the base 0.85, so it happens once per
		// setValue. Example: a width of 100 and text measuring 200 give (100-2)/200*0.85 = 0.4165.
		if ( getWidth()>0 && getTextScaleX()>=0.85f && textWidth > getWidth())
		{
			setTextScaleX((getWidth()-2)/textWidth*0.85f);
		}
		super.onDraw(canvas);
	};

	
	
	

}
