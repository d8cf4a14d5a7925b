/*
 * Runs onRun on a new thread for each start call and hands its result to postResult on the main
 * thread unless cancel was called first. An optional shared list tracks running tasks: start adds
 * the task and run removes it when done. A static counter guarded by the class lock logs how many
 * runs are in progress.
 */
package com.garralia.txtw.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public abstract class Executable<T> implements Runnable{
	private Object[] mParams;
	private boolean mCancel;
	private Handler mHandler= new Handler(Looper.getMainLooper());
	private T mResult;
	private List<Executable> mQueue;
	private Thread mThread;
    private static int threadCount = 0;

	public Executable(Object... params){
		this.mParams= params;
	}
	public Executable(){
		this(null);
	}
	public void start(List<Executable> queue){
		if(queue!=null){
			if(mQueue!=null && queue!=mQueue){
				mQueue.remove(this);
			}
			mQueue= queue;
			mQueue.add(this);
		}
		new Thread(this).start();
	}

	@Override
	public void run(){
        Log.i("Executable","start run");
        synchronized (Executable.class){ threadCount++; }
		mThread= Thread.currentThread();
		final T result= onRun(mParams);
		mResult= result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The cancel flag is checked on the main thread at delivery time, so cancelling
				// after onRun returns still suppresses postResult.
				if(!mCancel){
					postResult(result);
				}
			}
		});
		if(mQueue!=null){
			mQueue.remove(this);
		}
		mThread= null;
		if(mQueue!=null && !mQueue.contains(this)){ mQueue= null; }
        int count;
        synchronized (Executable.class){ count= --threadCount; }
        Log.i("Executable","end run. thread count:"+count);
	}
	public void cancel(){
		mCancel=true;
		Thread thread= mThread;
		if(thread!=null && thread.isAlive()){
			try{
				thread.stop();
			}catch (UnsupportedOperationException e){
			}
			thread.interrupt();
			mThread= null;
		}
	}

	public abstract void postResult(T result);

	public abstract T onRun(Object... params);
}
