package com.ralranix.agri.mapping.mapping.enums;

/**
 * Where a land's points came from. The values are bit flags: a land's source collects every
 * source used to survey it.
 */
public enum LandSourceEnum {
    DEFAULT(0),
    RTK(1),
    HMAP(2),
    AI(4);

    private final int type;

    LandSourceEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
