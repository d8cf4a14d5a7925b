/*
 * Produces a filtered list from a given list and a constraint.
 */
package com.garralia.txtw.interfaces;

import java.util.List;

public interface IListFilterClient<T> {
	List<T> performFiltering(CharSequence constraint,List<T> list);
}
