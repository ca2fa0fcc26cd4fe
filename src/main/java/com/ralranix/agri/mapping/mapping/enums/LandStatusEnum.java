package com.ralranix.agri.mapping.mapping.enums;

/**
 * Life of a land: created locally, edited after an upload, in step with the cloud. Pickers list
 * lands whose status is above EDIT.
 */
public enum LandStatusEnum {
    INIT(0),
    EDIT(1),
    SYNC(2);

    private final int type;

    LandStatusEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
