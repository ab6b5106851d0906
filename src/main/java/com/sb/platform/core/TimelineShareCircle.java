/*
 * Holds a circle client id fixed at construction and a tick state of SINGLE, DOUBLE or BLUE, which
 * stays null until setTick is called.
 */
package com.sb.platform.core;

import java.io.Serializable;

public class TimelineShareCircle implements Serializable {

	private int circleClientId;
	private TICK tick;

	public enum TICK {
		SINGLE, DOUBLE, BLUE
	};

	public TimelineShareCircle(int circleClientId) {
		this.circleClientId = circleClientId;
	}

	public TICK getTick() {
		return tick;
	}

	public void setTick(TICK tick) {
		this.tick = tick;
	}

	public int getCircleClientId() {
		return circleClientId;
	}

}
