package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyTabRecyclerViewLoadListener {
	/**
	 * Asks for the given page of the given tab.
	 */
	public void loadedData(int page, int tabIndex);
}
