/*
 * Runnable base that carries one value of type T for a subclass's run to use.
 */
package com.ixvibex.pos.utils;

public abstract class RunnableBlock<T> implements Runnable {

	public RunnableBlock() {
	}

	public RunnableBlock(T param) {
		setParam(param);
	}
	
	public void setParam(T param) {
		this.param = param;
	}
	
	public T getParam() {
		return param;
	}
	
	T param;
}
