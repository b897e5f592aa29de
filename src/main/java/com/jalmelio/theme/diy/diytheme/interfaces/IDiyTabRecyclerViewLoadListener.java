package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyTabRecyclerViewLoadListener {
	/**
	 * Signals that data has loaded for a fragment position within a given tab.
	 */
	public void loadedData(int tabIndex, int fragmentPositon);
}
