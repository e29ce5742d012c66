/*
 * Lazily creates one shared, untyped Stack with double-checked locking, so all callers of getStack
 * get the same instance.
 */
package com.zs.partners.yzxsdk.sdk.utils.common;

import java.util.Stack;

public class ZsSDKStack {

	private static Stack sStack = null;

	private static byte[] lock = new byte[0];

	/**
	 * 获取堆栈实例
	 *
	 * @return Stack
	 */
	public static Stack getStack() {
		if (sStack == null) {
			synchronized (lock) {
				if (sStack == null) {
					sStack = new Stack();
				}
			}
		}
		return sStack;
	}

}
