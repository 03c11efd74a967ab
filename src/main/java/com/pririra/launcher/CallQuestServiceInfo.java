/*
 * Holds a numeric service code together with a display string chosen for that code, plus a
 * reversible character-XOR routine. setServiceCode fills the string as it stores the code, so set
 * the code before reading the string. decode only forwards to decodeString.
 */
package com.pririra.launcher;

import ocs.ServiceLabels;
import ocs.ServiceNames;

/**
 * <p/>
 * 서비스 정보를 담고 있는 클래스
 * 
 */

public class CallQuestServiceInfo
{

	public static final int	CQSERVICE_CODE_VDL_AP	= 1000;
	public static final int	CQSERVICE_CODE_IPP		= 2000;
	public static final int	CQSERVICE_CODE_IPE		= 3000;
	public static final int	CQSERVICE_CODE_VV		= 4000;
	public static final int	CQSERVICE_CODE_WV		= 5000;

	public int				serviceCode;
	public String			serviceString;

	public CallQuestServiceInfo()
	{
	}

	public int getServiceCode()
	{
		return serviceCode;
	}

	public String getServiceString()
	{
		return serviceString;
	}

	public void setServiceCode(int servicecode)
	{
		serviceCode = servicecode;

		// Codes other than the five constants leave serviceString as it was, which is still null
		// on a new object.
		switch (serviceCode)
		{
		case CQSERVICE_CODE_VDL_AP:
			serviceString = ServiceNames.decodeString("");
			break;
		case CQSERVICE_CODE_IPP:
			serviceString = ServiceLabels.decodeString("");
			break;
		case CQSERVICE_CODE_IPE:
			serviceString = ServiceNames.decodeString("");
			break;
		case CQSERVICE_CODE_VV:
			serviceString = ServiceLabels.decodeString("");
			break;
		case CQSERVICE_CODE_WV:
			serviceString = ServiceNames.decodeString("");
			break;
		default:
			break;
		}
	}

	// The name AppConstants uses for decodeString.
	public static String decode(String encodedString)
	{
		return decodeString(encodedString);
	}

	/**
	 * Each char's mask depends on its distance from the end. For length 3, index 2 uses 0x3F,
	 * index 1 uses 0x70 and index 0 uses 0x3F again, so the same text gets different masks at
	 * different lengths. Applying the routine twice gives back the input, and a null argument
	 * throws.
	 */
	public static String decodeString(String encodedString)
	{
		// 끝에서부터 번갈아 0x3F, 0x70 으로 XOR 한다
		char charArray[] = encodedString.toCharArray();
		char resultArray[] = new char[charArray.length];

		int i = charArray.length;
		while (--i >= 0)
		{
			resultArray[i] = (char) (charArray[i] ^ 0x3F);
			// This second decrement moves to the next pair. On an odd length the break fires after
			// index 0 has been handled.
			if (--i < 0)
				break;
			resultArray[i] = (char) (charArray[i] ^ 0x70);
		}

		return new String(resultArray);
	}

}
