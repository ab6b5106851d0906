/*
 * Prints debug messages to the console only while the static flag, initially true, is set.
 */
package com.sb.logger;

import com.sb.platform.core.util.Console;

public class Logger {
	private static boolean isDebug = true;
	public static void main(String[] args) {
		
		
	}
	
	
	
	public static void print(String message){
		if(isDebug) Console.log(message);
	}

}
