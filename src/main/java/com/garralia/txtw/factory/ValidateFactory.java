/*
 * Holds one global chain of validation filters and checks strings against it. The filter list is
 * static, so just() replaces the chain for every caller and merger() appends to it. The singleton
 * both return only runs valid() over that shared list.
 */
package com.garralia.txtw.factory;

import com.garralia.txtw.util.filter.ValidateFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验工厂类
 * 
 */
public class ValidateFactory {
	private static final String TAG = ValidateFactory.class.getSimpleName();
	
	/**
	 * Shared by all users of the class; the order of just and merger calls decides which filters
	 * run.
	 */
	private static List<ValidateFilter> filters = new ArrayList<ValidateFilter>();
	private static ValidateFactory INSTANCE = null;

	public static ValidateFactory getInstance() {
		if (INSTANCE == null) {
			// Locks on the TAG string, which is the same object on every call, so concurrent first
			// calls create one instance.
			synchronized (TAG) {
				if (INSTANCE == null) {
					INSTANCE = new ValidateFactory();
				}
			}
		}
		return INSTANCE;
	}

	public static ValidateFactory just(ValidateFilter filter) {
		filters.clear();
		filters.add(filter);
		return getInstance();
	}

	public static ValidateFactory merger(ValidateFilter filter) {
		filters.add(filter);
		return getInstance();
	}
	
	/**
	 * Returns true for an empty chain; otherwise stops at the first filter that rejects the
	 * content, so later filters do not run.
	 */
	public boolean valid(String content) {
        if (filters.isEmpty())
            return true;
        boolean result = true;
        for (ValidateFilter filter : filters) {
        	result = filter.valid(content);
            if (!result)
            	return false;
        }
        return true;
    }
}
