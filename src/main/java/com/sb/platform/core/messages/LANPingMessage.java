/*
 * Extends a ping with a LAN data string appended after the ping flag. toByteArray takes the
 * parent's full ping bytes and adds a 4-byte length and the string bytes. The byte-array
 * constructor lets the parent read the flag, then reads the length and the string that follow it.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class LANPingMessage extends PingMessage {

	private String lanData;
	
	public LANPingMessage(boolean request, String lanData) {
		super(request);
		this.lanData = lanData;
		// A null lanData becomes an empty string, so toByteArray still writes a zero length.
		if(this.lanData==null){
			this.lanData = new String();
		}
	}
	
	public LANPingMessage(byte[] byteArray, int offset) {
		super(byteArray, offset);
		// The offset first moves past the one-byte flag to the length, and the string bytes start
		// 4 bytes further on. Both sides use the platform default charset.
		int len = Utils.byteArrayToInteger(byteArray, offset+=1);
		System.out.println("legth is"+len);
		byte[] dst = new byte[len];
		System.arraycopy(byteArray, offset+4, dst, 0, dst.length);
		lanData = new String(dst);
	}
	
	public byte[] toByteArray(){
		byte[] out = super.toByteArray();
		byte[] data = this.lanData.getBytes();
		byte[] newArray = new byte[out.length+4+data.length];
		System.arraycopy(out, 0, newArray, 0, out.length);
		int offset = out.length;
		offset = Utils.integerToByteArray(data.length, newArray, offset);
		System.out.println("legth is"+data.length);
		System.arraycopy(data, 0, newArray, offset, data.length);
		return newArray;
	}

	@Override
	public String toString() {
		return "LANPingMessage [lanData=" + lanData + "]";
	}	
	
	public String getLanData() {
		return lanData;
	}
	
	/**
	 * Builds a plain ping and steps over its header by hand to the 'P' byte. It reports whether
	 * any bytes follow the flag, then decodes the bytes with both classes.
	 */
	public static void main(String[] args) {
		PingMessage p = new PingMessage(true);
		p.setPeerId("0xc1dad6f526161deb9955eaeba68a8b69472be422");
		byte[] byteArray = p.toByteArray();
		
		int offset = 1+1;
		Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		int len = Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		byte[] dst = new byte[len];
		System.arraycopy(byteArray, offset, dst, 0, dst.length);
		offset+=dst.length; 
		new String(dst);
		
		if(byteArray.length>offset+2){
			System.out.println("lanping");
		}else{
			System.out.println("onlyping");
		}
		
		PingMessage px = new PingMessage(byteArray, offset+1);
		System.out.println("ping is "+px.isRequest());
		
		LANPingMessage s = new LANPingMessage(byteArray, offset+1);
		System.out.println(s.getLanData());
	}
	
	
}
