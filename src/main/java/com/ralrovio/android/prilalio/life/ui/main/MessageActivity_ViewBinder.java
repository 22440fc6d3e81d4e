/*
 * Lets Butter Knife bind a MessageActivity by building its binding from the activity window's
 * decor view; the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageActivity_ViewBinder implements ViewBinder<MessageActivity> {
  @Override public Unbinder bind(Finder finder, MessageActivity target, Object source) {
    return new MessageActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
