package com.ralranix.agri.mapping.mapping.enums;

/**
 * Land kinds as stored in a land's type: 1 standard, 2 spot (fruit trees), 3 custom (free route).
 */
public enum LandEnum {
    UNKNOWN(0),
    STANDER(1),
    SPOT(2),
    CUSTOM(3);

    private final int type;

    LandEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
