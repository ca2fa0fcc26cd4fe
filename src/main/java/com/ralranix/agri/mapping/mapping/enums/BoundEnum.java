package com.ralranix.agri.mapping.mapping.enums;

/**
 * A boundary recorded point by point, or calculated (the minimum rectangle around the records).
 */
public enum BoundEnum {
    RECORD(0),
    CALCULATE(1);

    private final int type;

    BoundEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
