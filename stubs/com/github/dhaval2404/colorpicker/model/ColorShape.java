package com.github.dhaval2404.colorpicker.model;

/**
 * Stand-in for dhaval2404 colorpicker's ColorShape (served only by JitPack, not here): the shape
 * of the colour swatches of a colour-picker dialog. SQAURE is spelled as in that library.
 */
public enum ColorShape {
    CIRCLE,
    SQAURE
}
