/*
 * Checks that ValidateUtil treats text made only of whitespace, tabs included, as empty, and that
 * setError both shows the error and gives the field focus, using a real EditText from Robolectric.
 */
package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    private EditText mField;

    @Before
    public void setUp() {
        // Each test gets a fresh EditText, so no error or focus carries over from another test.
        mField = new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blanksCountAsEmpty() {
        mField.setText("  \t ");
        assertFalse(ValidateUtil.validateTextFieldNonEmpty(mField));
        mField.setText(" a ");
        assertTrue(ValidateUtil.validateTextFieldNonEmpty(mField));
    }

    @Test
    public void setErrorShowsTheErrorAndFocusesTheField() {
        ValidateUtil.setError(mField, "required");
        assertEquals("required", mField.getError().toString());
        assertTrue(mField.hasFocus());
    }
}
