package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A field for decimal numbers that converts its value between centimetres and inches.
 */
public class DecimalEditText extends EditText {

    private static final BigDecimal CM_PER_INCH = new BigDecimal("2.54");

    public DecimalEditText(Context context) {
        super(context);
        init();
    }

    public DecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * true converts cm to inches, false inches to cm. Two decimals at most, '.' as separator;
     * "" when the text is no number.
     */
    public String getConvertedDecimalValueAsFormattedText(boolean toInches) {
        try {
            BigDecimal value = new BigDecimal(getText().toString().trim());
            value = toInches ? value.divide(CM_PER_INCH, 2, RoundingMode.HALF_UP)
                    : value.multiply(CM_PER_INCH).setScale(2, RoundingMode.HALF_UP);
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
