/*
 * Holds one validation message together with the view it applies to.
 */
package com.zalrorix.rms.utils;

import android.view.View;

public class FormFieldValidationError {
    public String ErrorText;
    public View ErrorView;

    public FormFieldValidationError(String text, View v){
        this.ErrorText = text;
        this.ErrorView = v;
    }
}
