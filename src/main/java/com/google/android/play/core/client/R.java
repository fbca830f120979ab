package com.google.android.play.core.client;

/** Play Core R.style for only Theme_PlayCore_Transparent */
@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class style {
    private style() {}

    public static final int Theme_PlayCore_Transparent = 0x7f1201ad;
  }
}
