/*
 * Shows a horizontal bar for a multi-item selection: a count label in the form "3/10", a separate
 * total label, a tri-state select-all checkbox, a process button and a close icon. Taps and state
 * changes on these child views are turned into Action values and sent to one ActionListener. The
 * child views are inflated and looked up once at construction. Clicks reach the panel only after
 * registerListeners is called, and close detaches those listeners and drops the ActionListener
 * again. The setters only push values into the child views and never notify the listener.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Closeable;
import java.util.Locale;

import org.galnevik.jpgexplore.R;

public final class SelectedInfoPanel extends LinearLayout implements Closeable, View.OnClickListener, View.OnLongClickListener, IndeterminateCheckbox.OnCheckedChangeListener {
  /**
   * Receives every action the panel produces; there is at most one listener at a time.
   */
  public interface ActionListener {
    void onPanelAction(Action action);
  }

  /**
   * Constant names match the Action values handed to the listener, so renaming them changes what
   * listeners receive.
   */
  public enum Action {
    select_all,
    select_clear,
    process_selected,
    stop_selection
  }

  private ImageView closeButton;
  private IndeterminateCheckbox selectAllCheckbox;
  private TextView selectedCountText;
  private TextView selectedTotalText;
  private Button processButton;
  /**
   * Null until setSelectInfoPanelActionListener is called and again after close; while it is null,
   * actions are dropped without error.
   */
  private ActionListener actionListener;

  public SelectedInfoPanel(Context context) {
    super(context);
    setupView(context);
  }

  public SelectedInfoPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView(context);
  }

  public SelectedInfoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupView(context);
  }

  public SelectedInfoPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupView(context);
  }

  /**
   * Single exit point for actions, so a missing listener is handled here and not in each handler.
   */
  private void notifyAction(Action action) {
    if (actionListener != null) {
      actionListener.onPanelAction(action);
    }
  }

  /**
   * Inflating with this panel as the parent attaches the layout's children directly to it, so
   * every lookup below searches the panel itself; any id missing from the layout leaves a null
   * field that fails on first use.
   */
  private void setupView(Context context) {
    setOrientation(HORIZONTAL);
    setWeightSum(1f);

    View root = LayoutInflater.from(context).inflate(R.layout.select_info_panel_layout, this);
    closeButton = (ImageView)root.findViewById(R.id.stop_selection);
    selectAllCheckbox = (IndeterminateCheckbox)root.findViewById(R.id.selected_all);
    selectedCountText = (TextView)root.findViewById(R.id.selected_count);
    processButton = (Button)root.findViewById(R.id.selected_process);
    selectedTotalText = (TextView)root.findViewById(R.id.selected_total);
  }

  /**
   * Uses the default locale, so digits follow the device locale; for 3 of 10 selected the label
   * reads "3/10".
   */
  public void setSelectedCount(int selectedCount, int totalCount) {
    selectedCountText.setText(String.format(Locale.getDefault(), "%d/%d", selectedCount, totalCount));
  }

  @Override
  public void onCheckedChanged(IndeterminateCheckbox indeterminateCheckbox, int newState) {
    // State 2 triggers no action, state 1 selects all, any other state clears the selection
    if (newState != 2) {
      notifyAction(newState == 1 ? Action.select_all : Action.select_clear);
    }
  }

  @Override
  public void close() {
    closeButton.setOnClickListener(null);
    selectAllCheckbox.setOnCheckedChangeListener(null);
    selectAllCheckbox.setOnLongClickListener(null);
    processButton.setOnClickListener(null);
    actionListener = null;
  }

  /**
   * Must be called after construction before any tap or checkbox change produces an action; the
   * panel itself handles all four callbacks.
   */
  public void registerListeners() {
    closeButton.setOnClickListener(this);
    selectAllCheckbox.setOnCheckedChangeListener(this);
    selectAllCheckbox.setOnLongClickListener(this);
    processButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    Action action;
    // Dispatches on the view id, so the ids must match the ones used in setupView; taps on any
    // other view are ignored by the default branch.
    switch(view.getId()) {
      case R.id.stop_selection: {
        action = Action.stop_selection;
      } break;
      case R.id.selected_process: {
        action = Action.process_selected;
      } break;
      default: {
        return;
      }
    }

    notifyAction(action);
  }

  @Override
  public boolean onLongClick(View view) {
    if (view.getId() == R.id.selected_all) {
      notifyAction(Action.select_all);
      return true;
    }

    return false;
  }

  public void setCloseButtonVisible(boolean visible) {
    // GONE also frees the icon's space in the row, unlike INVISIBLE.
    closeButton.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setProcessButtonEnabled(boolean enabled) {
    processButton.setEnabled(enabled);
  }

  /**
   * Takes a string resource id, not literal text.
   */
  public void setProcessButtonText(int textResId) {
    processButton.setText(textResId);
  }

  public void setSelectAllCheckState(int state) {
    selectAllCheckbox.setState(state, false);
  }

  public void setSelectAllEnabled(boolean enabled) {
    selectAllCheckbox.setEnabled(enabled);
  }

  public void setSelectInfoPanelActionListener(ActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setSelectedTotal(String selectedTotal) {
    selectedTotalText.setText(selectedTotal);
  }

  public void setVisible(boolean visible) {
    setVisibility(visible ? VISIBLE : GONE);
  }
}
