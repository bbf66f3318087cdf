/*
 * Lazily creates one shared ThreadPoolProxy, constructed with 5, and returns that same object on
 * every later call.
 */
package com.pribetra.sunview.proxy;

public class ThreadPoolProxyFactory {
	static ThreadPoolProxy mNormalPoolProxy;

	public static ThreadPoolProxy createNormalPoolProxy() {
		if (mNormalPoolProxy == null) {
			synchronized (ThreadPoolProxyFactory.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// creating two proxies.
				if (mNormalPoolProxy == null) {
					mNormalPoolProxy = new ThreadPoolProxy(5);
				}
			}
		}
		return mNormalPoolProxy;
	}
}
