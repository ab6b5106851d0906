package com.sb.platform.core.messages;

public class PacketData {

	public int getSize() {
		return 0;
	}

}
