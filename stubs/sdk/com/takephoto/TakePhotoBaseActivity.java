/* Stand-in for the TakePhoto picker: the photo picking base screen, with the avatar chooser. */
package com.takephoto;

public abstract class TakePhotoBaseActivity extends TakePhotoActivity {
    /** Picks the avatar: up to the given number of images. */
    protected void chooseAvatar(int limit) {
        getTakePhoto().pickMultiple(limit);
    }
}
