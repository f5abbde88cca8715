package com.jem.rubberpicker;

/**
 * Stand-in for RubberPicker's ElasticBehavior (served only by JitPack, not here). The
 * RubberRangePicker stand-in draws a straight, rigid track, so RIGID is its one behaviour.
 */
public enum ElasticBehavior {
    RIGID
}
