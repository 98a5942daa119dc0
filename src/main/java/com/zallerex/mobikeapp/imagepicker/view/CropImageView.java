package com.zallerex.mobikeapp.imagepicker.view;

/**
 * The picker's crop frame; its shapes are the picker's crop style.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
