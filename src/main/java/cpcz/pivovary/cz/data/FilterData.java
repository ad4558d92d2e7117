/*
 * Holds one process-wide filter and sort choice, built lazily by getInstance and replaced with a
 * fresh default object by reset; callers read and change it through the getters and setters.
 */
package cpcz.pivovary.cz.data;

public class FilterData {

	// singleton
	private static FilterData instance;

	private Boolean enabled = false;
	/**
	 * Until changed or reset, lists sort by Updated and filter to Opened.
	 */
	private SortType sort = SortType.Updated;
	private FilterType filter = FilterType.Opened;

	public static FilterData getInstance() {
		if (instance == null) {
			instance = new FilterData();
		}
		return instance;
	}

	private FilterData() {}

	/**
	 * References obtained before the reset keep the old object, so later changes made through
	 * getInstance are not seen through them.
	 */
	public static void reset() {
		instance = new FilterData();
	}

	/**
	 * @return the filter
	 */
	public FilterType getFilter() {
		return filter;
	}

	/**
	 * @return the sort
	 */
	public SortType getSort() {
		return sort;
	}

	/**
	 * @param filter to set
	 */
	public void setFilter(FilterType filter) {
		this.filter = filter;
	}

	/**
	 * @param sort to set
	 */
	public void setSort(SortType sort) {
		this.sort = sort;
	}

	public enum FilterType {All, Opened, Flying, Prepared, Closed, Visited};
	public enum SortType {Rating, Visited, Updated, Geo};

}
