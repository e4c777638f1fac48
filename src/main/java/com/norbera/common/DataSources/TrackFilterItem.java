/*
 * A filter item with no drawable (-1) whose colour is looked up from its title.
 */
package com.norbera.common.DataSources;

import android.graphics.Color;

import com.norbera.common.Utils.EPUtility;

  public class TrackFilterItem extends FilterItem {

      final public int mColor;

      public TrackFilterItem(String id, String title, Type type) {
          super(id, title, -1, type);

          String color = EPUtility.getTrackColor(title);
          // Color.parseColor throws IllegalArgumentException if the returned string is not a valid
          // colour.
          mColor = Color.parseColor(color);
      }
  }
