package com.soltato.dstoolkit;

/**
 * DSToolkit 의 버전 정보를 가져오는 클래스이다.
 * 
 * @version 3.0
 */
public class Version {
	/**
	 * DSToolkit의 최종 업데이트 일자를 나타낸다.
	 */
	public static final String last_update	            = "2013.05.09";

	/**
	 * DSToolkit 의 버전 정보를 TERMINAL에 출력하기 위한 메소드
	 * 
	 * @param args 사용하지 않음
	 */
	public static void main(String[] args) {
		// Terminal entry point that prints DSToolkit.getVersion() and last_update.
		System.out.println("\n\t<DSToolkitV30>");
		System.out.println("\t--------------------------------------------------------------");
		System.out.println("\tVersion\t\t: " + DSToolkit.getVersion());
		System.out.println("\tLast update\t: " + last_update);
		System.out.println("\t--------------------------------------------------------------");
		System.out.println("\tCopyright (C) 2004-2013 Acme Labs Inc.. All rights reserved.");
	}
}
