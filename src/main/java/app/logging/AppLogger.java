package app.logging;

import android.util.Log;

/**
 * The vaccine code's log helper, and the DER encodings (RFC 5280) that the certificate parser in
 * app.crypto matches byte for byte.
 */
public final class AppLogger {

	/** AlgorithmIdentifier of sha1WithRSAEncryption, with NULL parameters. */
	public static final byte[] PREFIX_A = algorithm(0x05);
	/** AlgorithmIdentifier of sha256WithRSAEncryption. */
	public static final byte[] PREFIX_B = algorithm(0x0b);
	/** AlgorithmIdentifier of md5WithRSAEncryption. */
	public static final byte[] PREFIX_C = algorithm(0x04);
	/** AlgorithmIdentifier of rsaEncryption, the start of an RSA SubjectPublicKeyInfo. */
	public static final byte[] PREFIX_D = algorithm(0x01);

	/** Extension ids: subjectKeyIdentifier and authorityKeyIdentifier. */
	public static final byte[] SET_TAG_A = extension(0x0e);
	public static final byte[] SET_TAG_B = extension(0x23);
	/** Extension ids: keyUsage, certificatePolicies, subjectAltName, basicConstraints,
	 * cRLDistributionPoints and extKeyUsage. */
	public static final byte[] CTX_TAG_A = extension(0x0f);
	public static final byte[] CTX_TAG_B = extension(0x20);
	public static final byte[] CTX_TAG_C = extension(0x11);
	public static final byte[] CTX_TAG_D = extension(0x13);
	public static final byte[] CTX_TAG_E = extension(0x1f);
	public static final byte[] CTX_TAG_F = extension(0x25);

	/** Name attribute types: commonName, countryName, organizationName, organizationalUnitName. */
	public static final byte[] valueAttributeType = attribute(0x03);
	public static final byte[] field1AttributeType = attribute(0x06);
	public static final byte[] field2AttributeType = attribute(0x0a);
	public static final byte[] groupAttributeType = attribute(0x0b);

	private AppLogger() {
	}

	public static void log(String msg) {
		Log.d("AppLogger", msg);
	}

	/** SEQUENCE { OID 1.2.840.113549.1.1.last, NULL } */
	private static byte[] algorithm(int last) {
		return new byte[] {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
				0x01, 0x01, (byte) last, 0x05, 0x00};
	}

	/** OID 2.5.29.last */
	private static byte[] extension(int last) {
		return new byte[] {0x06, 0x03, 0x55, 0x1d, (byte) last};
	}

	/** OID 2.5.4.last */
	private static byte[] attribute(int last) {
		return new byte[] {0x06, 0x03, 0x55, 0x04, (byte) last};
	}
}
