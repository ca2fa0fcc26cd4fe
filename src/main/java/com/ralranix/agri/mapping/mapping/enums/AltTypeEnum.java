package com.ralranix.agri.mapping.mapping.enums;

/**
 * Kind of a recorded point's altitude. 0 (the default of RecordPoint.alt_type) is the altitude
 * the rover measured; REALITY is a real ground altitude taken from the map (DSM) or given as is.
 */
public enum AltTypeEnum {
    REALITY(1);

    private final int type;

    AltTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
