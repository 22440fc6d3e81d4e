/*
 * Reuses the gallery for one picture by turning two plain extras into a one-entry described-image
 * list.
 */
package prilalio.common.gallery;

import android.os.Bundle;

import prilalio.common.model.ImageDec;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

/**
 * One picture ("ImageUrl") with its description ("ImageDec"), shown by the gallery.
 */
@Route(path = "/single/picture")
public class SinglePictureActivity extends ImageGalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImageDec imageDec = new ImageDec();
        imageDec.imageUrl = getIntent().getStringExtra("ImageUrl");
        imageDec.imageDec = getIntent().getStringExtra("ImageDec");
        ArrayList<ImageDec> imageDecs = new ArrayList<>(1);
        imageDecs.add(imageDec);
        // The extra is added before super.onCreate, so reads of the intent during the gallery's
        // creation find it; without "_position" the title is "1/1".
        getIntent().putParcelableArrayListExtra("_images_dec", imageDecs);
        super.onCreate(savedInstanceState);
    }
}
