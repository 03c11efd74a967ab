/*
 * Holds integer type codes: five consecutive local ones from 3111 to 3115, and a second group
 * where KFIDO is computed as 1001 + 1, giving 1002.
 */
package com.dream.magic.fido.rpsdk.util;

public class MAGIC_FIDO_TYPE {
    public final static int LOCAL_FINGERPRINT_TYPE = 3111;
    public final static int LOCAL_PASSCODE_TYPE = 3112;
    public final static int LOCAL_PATTERN_TYPE = 3113;
    public final static int LOCAL_VOICE_TYPE = 3114;
    public final static int LOCAL_FACE_TYPE = 3115;

    public final static int MANUFACTURE = 1000;
    public final static int FIDO 		= 1001;
    public final static int KFIDO 		= 1001 + 1;
    public final static int SAMSUNG 	= 2000;
}
