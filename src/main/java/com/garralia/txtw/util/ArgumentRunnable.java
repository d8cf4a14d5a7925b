/*
 * Carries one constructor argument into a Runnable, handing it to run(Object) when run() fires.
 */
package com.garralia.txtw.util;

public abstract class ArgumentRunnable implements Runnable {
	private Object mArgument;

	public ArgumentRunnable(Object arg) {
		this.mArgument = arg;
	}

	@Override
	public void run() {
		run(mArgument);
	}

	public abstract void run(Object object);
}
