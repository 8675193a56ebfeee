package com.belrivia.web.data;

import app.values.StringUtils;

import app.immutable.ImmutableList;

/**
 * Content object for a {@code ListRequest}, describing the columns, filters, search text, sorters, and page settings.
 *
 * The content is represented by {@code ImmutableList}s of column names, {@link Filter}s and {@link Sorter}s, search text ({@link String}), and a page number and records per page count.
 */
@SuppressWarnings("unused")
public final class ListRequestContent {
	
	/**
	 * Builder object for constructing a {@code ListRequestContent}.
	 */
	public static final class Builder {
		
		/**
		 * Column names are trimmed by StringUtils.trim, as the search text is.
		 */
		private final ImmutableList.ListBuilder<String> columns;
		private final ImmutableList.ListBuilder<Filter> filter;
		/**
		 * 0 means "not set". The setters only accept 1 and up, so a builder whose setter was never
		 * called keeps 0.
		 */
		private int page;
		private int recordsPerPage;
		private String search;
		private final ImmutableList.ListBuilder<Sorter> sort;
		
		public Builder() {
			columns = new ImmutableList.ListBuilder<>(4);
			filter = new ImmutableList.ListBuilder<>(4);
			// The search text starts empty rather than null.
			search = "";
			sort = new ImmutableList.ListBuilder<>(4);
		}
		
		/**
		 * Used to add one more item to the columns to be used in the query results.
		 *
		 * @param columnName
		 * 	The Column name to used in the query results.
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 *
		 * @throws IllegalArgumentException
		 * 	If the column name is invalid.
		 */
		public Builder addColumns(final String columnName) {
			// The column is rejected when it is empty once trimmed.
			final String columnName1 = StringUtils.trim(columnName);
			if (columnName1.isEmpty()) {
				throw new IllegalArgumentException("The column name is invalid.");
			}
			
			columns.add(columnName1);
			return this;
		}
		
		/**
		 * Used to add multiple items to the columns to be used in the query results.
		 *
		 * @param columnName1
		 * 	The first Column name to used in the query results.
		 * @param remainingColumnNames
		 * 	Any additional Column names that are to be added. (Ignored if {@code null}.)
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 *
		 * @throws IllegalArgumentException
		 * 	If any of the column names is invalid.
		 */
		public Builder addColumns(final String columnName1, final String... remainingColumnNames) {
			// Names are added one at a time. If a later name throws, the earlier names stay in
			// this builder.
			addColumns(columnName1);
			
			// A null array is skipped. Each entry still goes through the single-name check.
			if (remainingColumnNames != null && remainingColumnNames.length > 0) {
				for (final String columnName : remainingColumnNames) {
					addColumns(columnName);
				}
			}
			
			return this;
		}
		
		/**
		 * Used to add one more filter to be used in the query results.
		 *
		 * @param filterParam
		 * 	The filter parameter to use in the query. If {@code null}, it is ignored.
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 */
		public Builder addFilters(final Filter filterParam) {
			if (filterParam != null) {
				filter.add(filterParam);
			}
			
			return this;
		}
		
		/**
		 * Used to add multiple filters to be used in the query results.
		 *
		 * @param filter1Param
		 * 	The first filter parameter to use in the query. If {@code null}, it is ignored.
		 * @param filterParams
		 * 	Any other filter parameters to use in the query. (Ignored if {@code null}. Entries in the array that are {@code null} are also ignored.)
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 */
		public Builder addFilters(final Filter filter1Param, final Filter... filterParams) {
			// A null first filter and null array entries are skipped. The rest are appended in
			// call order.
			addFilters(filter1Param);
			
			if (filterParams != null && filterParams.length > 0) {
				for (final Filter filterParam : filterParams) {
					addFilters(filterParam);
				}
			}
			
			return this;
		}
		
		/**
		 * Used to add one more sorter to be used in the query results.
		 *
		 * @param sorterParam
		 * 	The sorter parameter to use in the query. If {@code null}, it is ignored.
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 */
		public Builder addSorters(final Sorter sorterParam) {
			if (sorterParam != null) {
				sort.add(sorterParam);
			}
			
			return this;
		}
		
		/**
		 * Used to add multiple sorters to be used in the query results.
		 *
		 * @param sorter1Param
		 * 	The first sorter parameter to use in the query. If {@code null}, it is ignored.
		 * @param sorterParams
		 * 	Any other sorter parameters to use in the query. (Ignored if {@code null}. Entries in the array that are {@code null} are also ignored.)
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 */
		public Builder addSorters(final Sorter sorter1Param, final Sorter... sorterParams) {
			// A null first sorter and null array entries are skipped. The rest are appended in
			// call order, and that order is kept in the built list.
			addSorters(sorter1Param);
			
			if (sorterParams != null && sorterParams.length > 0) {
				for (final Sorter sorterParam : sorterParams) {
					addSorters(sorterParam);
				}
			}
			
			return this;
		}
		
		/**
		 * Creates the {@code ListRequestContent} with the pre-defined settings.
		 *
		 * @return The newly created {@code ListRequestContent} object.
		 */
		public ListRequestContent build() {
			return new ListRequestContent(this);
		}
		
		/**
		 * Sets the page number of the {@code ListRequestContent} in which the results should be made available.
		 *
		 * @param pageNumber
		 * 	The page number which the results should be made available in (must be greater than 0).
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 *
		 * @throws IllegalArgumentException
		 * 	If {@code pageNumber} is not greater than 0.
		 */
		public Builder setPageNumber(final int pageNumber) {
			// 0 is the "not set" value, so it can't be passed in here.
			if (pageNumber < 1) {
				throw new IllegalArgumentException("Page numbers must be greater than 0.");
			}
			
			this.page = pageNumber;
			return this;
		}
		
		/**
		 * Sets the number of records per page of the {@code ListRequestContent} in which the results should be made available.
		 *
		 * @param recordsPerPageCount
		 * 	The number of records per page of the {@code ListRequestContent} (must be greater than 0).
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 *
		 * @throws IllegalArgumentException
		 * 	If {@code recordsPerPageCount} is not greater than 0.
		 */
		public Builder setRecordsPerPage(final int recordsPerPageCount) {
			if (recordsPerPageCount < 1) {
				throw new IllegalArgumentException("The record count per page must be greater than 0.");
			}
			
			this.recordsPerPage = recordsPerPageCount;
			return this;
		}
		
		/**
		 * Sets the search text used in the query.
		 *
		 * @param searchOperation
		 * 	The text description of the search values.
		 *
		 * @return The same {@code ListRequestContent.Builder} object for chaining multiple calls.
		 */
		public Builder setSearchText(final String searchOperation) {
			// There is no emptiness check here, unlike addColumns. An empty result just leaves the
			// search text empty, and each call replaces the previous value.
			search = StringUtils.trim(searchOperation);
			return this;
		}
	}
	
	/**
	 * A content item representation.
	 */
	public static final class ContentItem {
		
		/**
		 * These fields are package-private and read directly by the ListRequestContent getters.
		 */
		final ImmutableList<String> columns;
		final ImmutableList<Filter> filter;
		final Integer page;
		final Integer recordsPerPage;
		final String search;
		final ImmutableList<Sorter> sort;
		
		public ContentItem(final Builder builder) {
			columns = builder.columns.build();
			filter = builder.filter.build();
			// A value never set (0) is stored as null. getPageNumber and getRecordsPerPage turn
			// null back into 0.
			page = builder.page > 0 ? Integer.valueOf(builder.page) : null;
			recordsPerPage = builder.recordsPerPage > 0 ? Integer.valueOf(builder.recordsPerPage) : null;
			search = builder.search;
			sort = builder.sort.build();
		}
	}
	
	private final ContentItem item;
	
	/**
	 * The constructor is private, so instances only come from Builder.build().
	 */
	private ListRequestContent(final Builder builder) {
		item = new ContentItem(builder);
	}
	
	public ImmutableList<String> getColumns() {
		return item.columns;
	}
	
	/**
	 * A collection of the {@link Filter}s to be used in the query results.
	 *
	 * @return An ImmutableList of Filters which may be empty.
	 */
	public ImmutableList<Filter> getFilters() {
		return item.filter;
	}
	
	/**
	 * Returns 0 when no page number was set, otherwise a value of at least 1.
	 */
	public int getPageNumber() {
		final Integer page = item.page;
		return page != null ? page.intValue() : 0;
	}
	
	/**
	 * Returns 0 when no count was set, otherwise a value of at least 1.
	 */
	public int getRecordsPerPage() {
		final Integer recordsPerPage = item.recordsPerPage;
		return recordsPerPage != null ? recordsPerPage.intValue() : 0;
	}
	
	/**
	 * A simple string option for filtering results.
	 *
	 * @return The value of the search parameter set. May be empty.
	 */
	public String getSearchText() {
		return item.search;
	}
	
	/**
	 * A collection of the {@link Sorter}s to be used for ordering the query results.
	 *
	 * @return An ImmutableList of Sorters which may be empty.
	 */
	public ImmutableList<Sorter> getSorters() {
		return item.sort;
	}
	
}
