package com.belretec.pb.ui.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Routes the global cut, copy, paste and select all actions of a part's
 * action bars to a combo while the combo has the focus, and gives the part's
 * own handlers back afterwards.
 */
public class ComboActionHandler {

	/** The global actions routed to the combo. */
	private static final String[] ACTION_IDS = { ActionFactory.CUT.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(), ActionFactory.SELECT_ALL.getId() };

	private IActionBars fActionBars;
	/** The combo the actions act on, or <code>null</code>. */
	private Combo fCombo;
	/** The part's handlers replaced while a combo is routed, same order as the ids. */
	private final IAction[] fSavedHandlers = new IAction[ACTION_IDS.length];

	/**
	 * Creates a handler that routes nothing yet.
	 */
	public ComboActionHandler() {
	}

	/**
	 * Sets the action bars whose global actions are routed.
	 *
	 * @param actionBars the part's action bars
	 */
	public void init(IActionBars actionBars) {
		fActionBars = actionBars;
	}

	/**
	 * Routes the global edit actions to the combo.
	 *
	 * @param combo the combo that got the focus
	 */
	public void addCombo(Combo combo) {
		// The part's handlers are saved only on the first route; saving again while a combo is
		// routed would save the ComboActions instead.
		if (fCombo == null) {
			for (int i = 0; i < ACTION_IDS.length; i++) {
				fSavedHandlers[i] = fActionBars.getGlobalActionHandler(ACTION_IDS[i]);
			}
		}
		fCombo = combo;
		for (int i = 0; i < ACTION_IDS.length; i++) {
			// The index follows ACTION_IDS: 0 cut, 1 copy, 2 paste, 3 select all.
			fActionBars.setGlobalActionHandler(ACTION_IDS[i], new ComboAction(i));
		}
		fActionBars.updateActionBars();
	}

	/**
	 * Gives the global edit actions back to the part.
	 *
	 * @param combo the combo that lost the focus
	 */
	public void removeCombo(Combo combo) {
		// Focus lost by a combo that is no longer routed is ignored, so routing set by a later
		// combo stays.
		if (fCombo != combo) {
			return;
		}
		fCombo = null;
		for (int i = 0; i < ACTION_IDS.length; i++) {
			fActionBars.setGlobalActionHandler(ACTION_IDS[i], fSavedHandlers[i]);
			// Cleared so the part's handlers are not held after being given back.
			fSavedHandlers[i] = null;
		}
		fActionBars.updateActionBars();
	}

	/**
	 * Gives back any routed actions and forgets the action bars.
	 */
	public void dispose() {
		if (fCombo != null) {
			removeCombo(fCombo);
		}
		// After this, init must be called again before any combo is routed.
		fActionBars = null;
	}

	/**
	 * One global edit action applied to the routed combo.
	 */
	private class ComboAction extends Action {

		private final int fIndex;

		ComboAction(int index) {
			fIndex = index;
		}

		@Override
		public void run() {
			// Read once; the combo may have been unrouted or disposed meanwhile.
			Combo combo = fCombo;
			if (combo == null || combo.isDisposed()) {
				return;
			}
			switch (fIndex) {
			case 0:
				combo.cut();
				break;
			case 1:
				combo.copy();
				break;
			case 2:
				combo.paste();
				break;
			default:
				// Select all selects from 0 to the end of the text.
				combo.setSelection(new Point(0, combo.getText().length()));
				break;
			}
		}
	}
}
