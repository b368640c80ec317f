package com.lordetor.rmcontrol.tools;

/**
 * What the desk reports, as Utils decodes it from its frames. Heights are in centimetres with
 * the same value in inches beside them.
 */
public interface LiftingLisenter {
    void setInitHeight(float height, float inchHeight);

    void setUnit(String unit);

    void setRange(float minHeight, float maxHeight);

    void setHeight(float height, float inchHeight);
}
