/* Stand-in for the TakePhoto picker: one picked image (its file, and the compressed copy's). */
package com.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {
    public String originalPath;
    public String compressPath;
    public boolean cropped;
    public boolean compressed;

    public TImage(String path) {
        this.originalPath = path;
        this.compressPath = path;
    }
}
