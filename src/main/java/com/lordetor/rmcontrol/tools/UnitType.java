package com.lordetor.rmcontrol.tools;

/**
 * Unit the desk height is shown in: centimetres (MM) or inches.
 */
public enum UnitType {
    MM,
    INCH
}
