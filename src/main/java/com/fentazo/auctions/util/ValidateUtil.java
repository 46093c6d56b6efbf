package com.fentazo.auctions.util;

import android.widget.EditText;

public class ValidateUtil {

    /** A field holding only blanks counts as empty. */
    public static boolean validateTextFieldNonEmpty(EditText field) {
        return field.getText().toString().trim().length() > 0;
    }

    /** Shows the error on the field and moves the focus there. */
    public static void setError(EditText field, String error) {
        field.setError(error);
        field.requestFocus();
    }
}
