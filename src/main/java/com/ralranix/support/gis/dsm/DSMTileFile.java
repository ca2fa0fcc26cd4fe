package com.ralranix.support.gis.dsm;

import java.io.File;

/**
 * A DSM tile with where it is kept: its elevation data (256-byte header, then one little-endian
 * float a pixel, row by row), its rendered image, and the position of its north-west corner.
 */
public class DSMTileFile extends DSMTile {
    private double originLat;
    private double originlng;
    private File dataFile;
    private File imageFile;

    public double getOriginLat() {
        return originLat;
    }

    public void setOriginLat(double originLat) {
        this.originLat = originLat;
    }

    public double getOriginlng() {
        return originlng;
    }

    public void setOriginlng(double originlng) {
        this.originlng = originlng;
    }

    public File getDataFile() {
        return dataFile;
    }

    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isDataFileExist() {
        return dataFile != null && dataFile.exists();
    }

    public boolean isImageFileExist() {
        return imageFile != null && imageFile.exists();
    }
}
