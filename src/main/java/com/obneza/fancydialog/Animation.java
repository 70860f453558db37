package com.obneza.fancydialog;

/** How a FancyAlertDialogs dialog appears. */
public enum Animation {
    POP, SIDE, SLIDE
}
