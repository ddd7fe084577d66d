/*
 * Cycles an IndeterminateCheckbox on each click: state 0 moves to 1, and states 1 and 2 move back
 * to 0. Any other state is left unchanged.
 */
package org.galnevik.jpgexplore.ui;

import android.view.View;

class IndeterminateCheckboxClickListener implements View.OnClickListener {
	final IndeterminateCheckbox checkbox;

	IndeterminateCheckboxClickListener(IndeterminateCheckbox checkbox) {
		this.checkbox = checkbox;
	}

	@Override
	public void onClick(View clickedView) {
		switch (checkbox.state) {
			case 0:
				checkbox.setState(1, true);
				break;
			case 1:
			case 2:
				checkbox.setState(0, true);
				break;
		}
	}
}
