package org.galnevik.jpgexplore.actions;

/**
 * Show or hide menu buttons based on condition and item on which menu items are shown.
 * 
 * @param <T> item interface
 */
public interface ButtonFilter<T> {
  /**
   * Check condition and item and return true if affected menu item should be shown.
   * 
   * @param item affected item
   * @param index affected menu item ID
   * @return true if menu item should be shown false otherwise
   */
  public boolean accept(T item, int index);
}
