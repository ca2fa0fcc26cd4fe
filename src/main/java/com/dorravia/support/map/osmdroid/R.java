package com.dorravia.support.map.osmdroid;

public final class R {

    private R() {
    }
}
