/*
 * Builds the BookingNoticeActivity binding. The finder and source arguments are discarded, and the
 * window's decor view is used as the root for lookups.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BookingNoticeActivity_ViewBinder implements ViewBinder<BookingNoticeActivity> {
  @Override
  public Unbinder bind(Finder finder, BookingNoticeActivity target, Object source) {
    return new BookingNoticeActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
