/* Stand-in for the TakePhoto picker: how picked images are cropped (the stand-in does not crop). */
package com.takephoto.model;

public class CropOptions {
    public static class Builder {
        public CropOptions create() {
            return new CropOptions();
        }
    }
}
