/* Stand-in for the TakePhoto picker: what a pick gave (the first image, and all of them). */
package com.takephoto.model;

import java.util.ArrayList;

public class TResult {
    public TImage tImage;
    public ArrayList<TImage> imageList = new ArrayList<>();

    public TResult(TImage image) {
        tImage = image;
        imageList.add(image);
    }
}
