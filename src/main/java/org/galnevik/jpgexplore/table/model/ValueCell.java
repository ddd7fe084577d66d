/*
 * One spec cell: it keeps the spec index, the raw value returned by getContent and the text to
 * display. getId returns the spec index as a string, so all cells in one column share the same id.
 */
package org.galnevik.jpgexplore.table.model;

import app.model.Ship;

import com.evrencoskun.tableview.e.g;

import org.galnevik.jpgexplore.platform.UiHelper;

public final class ValueCell implements g {
  public final int specIndex;
  public final Object value;
  public final String text;

  /**
   * For a missing spec, the content falls back to Ship.defaultSpecValue for this index while the
   * displayed text is a plain "-".
   */
  public ValueCell(int specIndex) {
    this.specIndex = specIndex;
    this.value = Ship.defaultSpecValue(specIndex);
    text = "-";
  }

  public ValueCell(int specIndex, Object value) {
    this.specIndex = specIndex;
    this.value = value;
    text = UiHelper.formatNumber(value);
  }

  @Override
  public Object getContent() {
    return value;
  }

  @Override
  public String getId() {
    return String.valueOf(specIndex);
  }
}
