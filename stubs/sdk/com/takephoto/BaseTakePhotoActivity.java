/* Stand-in for the TakePhoto picker: the photo picking base screen under another name. */
package com.takephoto;

public abstract class BaseTakePhotoActivity extends TakePhotoActivity {
}
