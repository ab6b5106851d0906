package com.sb.platform.common.preview;

import java.util.Stack;

/**
 * Index 0 holds the oldest request, and pop() takes the newest one first.
 */
public class FixedSizeStack extends Stack<Request> {

	private static final long serialVersionUID = 1L;

	private int maxSize = 12;

	@Override
	public Request push(Request request) {
		return super.push(request);
	}

	public int getPendingRequest() {
		return size();
	}
	
	// Drops the oldest requests until the stack is below maxSize
	public void fixSize(){
		while(size() >= maxSize)
			remove(0);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
