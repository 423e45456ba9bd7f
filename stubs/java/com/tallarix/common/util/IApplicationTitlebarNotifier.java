/*
 * Stand-in for the maker's common library (com.tallarix.common), which is not available
 * here: written from its callers in this plug-in.
 */
package com.tallarix.common.util;

/**
 * Receives updates for the application's titlebar.
 *
 * @param <T> the kind of update
 */
public interface IApplicationTitlebarNotifier<T> {

	void performUpdate(T update);
}
