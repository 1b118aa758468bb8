/*
 * Bean that pairs a total count with a list of CustomHistory entries; nothing ties the total to
 * the list's size.
 */
package com.bravivan.dpns.model;

import java.util.List;

public class CustomHistoryRespone {

	private int total;
	private List<CustomHistory> customHistories;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<CustomHistory> getCustomHistories() {
		return customHistories;
	}

	public void setCustomHistories(List<CustomHistory> customHistories) {
		this.customHistories = customHistories;
	}

}
