package com.ralranix.agri.mapping.mapping.enums;

/**
 * Height in metres of the pole the rover antenna sits on, kept with each point as its altitude
 * offset. NoneStick is used for points that were not walked with the rover.
 */
public enum SurveyStick {
    NoneStick(0.0),
    ShortStick(1.8);

    private final double height;

    SurveyStick(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }
}
