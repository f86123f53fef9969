package com.j256.ormlite.dao;

import java.sql.SQLException;

/**
 * Common interface for raw results.
 * 
 */
public interface GenericRawResults<T> extends CloseableWrappedIterable<T> {

	/**
	 * Returns the first result that was selected.
	 */
	public Object getFirstResult() throws SQLException;
}
