package com.prireRel.widgets;

/**
 * Told by the list adapters when their selection changes.
 */
public interface SelectionChangeListener
{
	/**
	 * @param status the adapter's selection state, e.g. 6 when not all rows are selected and 7
	 *            when all are.
	 */
	void selectionChanged(byte status);

	/**
	 * The user tried to select more rows than the adapter allows; the selection was undone.
	 */
	void maxSelection();
}
