package com.soltato.mobile.MagicMRSPhone;

/**
 * The record layer's major version. SecurityParameters derives its second key halves only in cipher mode
 * MAJOR_VERSION, and its 16-byte keys have no room for them, so the version differs from cipher mode 1.
 */
final class RecordVersionConstants
{
	static final int MAJOR_VERSION = 2;
}
