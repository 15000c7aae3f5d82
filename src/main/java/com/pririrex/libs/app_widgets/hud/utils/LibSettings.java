/*
 * Builds asset path constants for the library's bundled font, each one joined onto the path before
 * it by CommonRes helpers. The private constructor blocks instantiation.
 */
package com.pririrex.libs.app_widgets.hud.utils;

import com.pririrex.libs.commons.utils.CommonRes;

/**
 * Library settings.
 */
public class LibSettings {
  public static final String ASSET_PATH_ROOT = CommonRes.applicationIdToAssetPathRoot("com.pririrex.libs.app_widgets.hud");
  public static final String ASSET_PATH_FONTS = CommonRes.joinPaths(ASSET_PATH_ROOT, "fonts");
  public static final String ASSET_PATH_FONT_MINECRAFTIA_REGULAR = CommonRes.joinPaths(ASSET_PATH_FONTS, "Minecraftia-Regular.ttf");

  private LibSettings() {}
}
