package com.garralia.txtw.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Each start runs onRun on a new thread, then hands the result to postResult on the main thread
 * unless cancelled.
 */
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
			// Moving to another queue removes it from the previous one, so it is tracked in only
			// one queue.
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
        threadCount++;
		mThread= Thread.currentThread();
		mResult= onRun(mParams);
		// mCancel is read when the posted runnable runs on the main thread, so cancelling before
		// then still suppresses the result.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!mCancel){
					postResult(mResult);
				}
			}
		});
		if(mQueue!=null){
			mQueue.remove(this);
		}
		mThread= null;
		mQueue= null;
        threadCount--;
        Log.i("Executable","end run. thread count:"+threadCount);
	}
	public void cancel(){
		mCancel=true;
		if(mThread!=null && mThread.isAlive()){
			try{
				mThread.stop();
			}catch (UnsupportedOperationException e){
			}
			mThread.interrupt();
			mThread= null;
		}
	}

	public abstract void postResult(T result);

	public abstract T onRun(Object... params);
}
