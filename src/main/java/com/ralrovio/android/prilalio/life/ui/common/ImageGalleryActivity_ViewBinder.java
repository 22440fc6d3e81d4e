/*
 * Implements ButterKnife's ViewBinder for ImageGalleryActivity: bind builds an
 * ImageGalleryActivity_ViewBinding and passes it the target, finder and source as given.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageGalleryActivity_ViewBinder implements ViewBinder<ImageGalleryActivity> {
  @Override public Unbinder bind(Finder finder, ImageGalleryActivity target, Object source) {
    return new ImageGalleryActivity_ViewBinding<>(target, finder, source);
  }
}
