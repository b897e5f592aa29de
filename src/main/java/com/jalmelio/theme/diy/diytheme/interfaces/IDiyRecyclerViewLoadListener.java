package com.jalmelio.theme.diy.diytheme.interfaces;

public interface IDiyRecyclerViewLoadListener {
	/**
	 * Asks for the given page.
	 */
	public void loadedData(int page);
}
