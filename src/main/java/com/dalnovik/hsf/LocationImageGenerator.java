/*
 * Returns true for any view and location name and leaves the view unchanged.
 */
package com.dalnovik.hsf;

import android.widget.ImageView;

public class LocationImageGenerator {
  public static boolean setImageView(ImageView view, String locationName) {
    return true;
  }
}
