/*
 * Maps a fixed set of twelve extension ID strings to short tag numbers and can list those IDs as a
 * JSON array. A single shared instance is created lazily by getInstance and fills the table once
 * in its private constructor. Lookups go through getIdToTag, which returns a fallback tag for
 * unknown IDs.
 */
package com.dream.magic.fido.authenticator.common.uaf.metadata;

import androidx.activity.SharedHelpers;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class KExtensionID {
    public static KExtensionID 	kExtensionID;

    public final static String ID_KFIDO_CERTIFICATE = "ID_KFIDO_CERTIFICATE";
    public final static String ID_KFIDO_SIGNED_DATA = "ID_KFIDO_SIGNED_DATA";
    public final static String ID_KFIDO_SIGNCERT = "ID_KFIDO_SIGNCERT";
    public final static String ID_KFIDO_KMCERT = "ID_KFIDO_KMCERT";
    public final static String ID_KFIDO_CRYPTO_ALGORISM = "ID_KFIDO_CRYPTO_ALGORISM";
    public final static String ID_KFIDO_REQUEST_PRIVATE_RANDOM = "ID_KFIDO_REQUEST_PRIVATE_RANDOM";
    public final static String ID_KFIDO_CERTIFICATE_INFO ="ID_KFIDO_CERTIFICATE_INFO";
    public final static String ID_KFIDO_SELECT_SIGNCERT ="ID_KFIDO_SELECT_SIGNCERT";
    public final static String ID_KFIDO_RP_TOBE_SIGNDATA = "ID_KFIDO_RP_TOBE_SIGNDATA";
    public final static String ID_KFIDO_RP_SIGNED_DATA = "ID_KFIDO_RP_SIGNED_DATA";
    public final static String ID_KFIDO_REQ_LOCAL_OPTION= "ID_KFIDO_REQ_LOCAL_OPTION";
    public final static String ID_KFIDO_EXTRA_DATA  ="ID_KFIDO_EXTRA_DATA";

    // extension id -> tag value
    private Hashtable<String,Integer> 	hashMap = new Hashtable<String,Integer>();

    private KExtensionID() {
        hashMap.put(ID_KFIDO_CERTIFICATE , 0x4101);
        hashMap.put(ID_KFIDO_SIGNED_DATA , 0x4A05);
        hashMap.put(ID_KFIDO_SIGNCERT , 0x4A01);
        hashMap.put(ID_KFIDO_KMCERT , 0x4A03);
        hashMap.put(ID_KFIDO_CRYPTO_ALGORISM , 0x4B01);
        hashMap.put(ID_KFIDO_REQUEST_PRIVATE_RANDOM , 0x4201);
        hashMap.put(ID_KFIDO_CERTIFICATE_INFO , 0x4C01);
        hashMap.put(ID_KFIDO_SELECT_SIGNCERT , 0x4D01);
        hashMap.put(ID_KFIDO_RP_TOBE_SIGNDATA , 0x4E01);
        hashMap.put(ID_KFIDO_RP_SIGNED_DATA , 0x4E02);
        hashMap.put(ID_KFIDO_REQ_LOCAL_OPTION , 0x4E03);
        hashMap.put(ID_KFIDO_EXTRA_DATA , 0x4E05);
    }
    
	public static KExtensionID getInstance()
	{
		// The table is built only on the first call; later calls return the same object.
		if(kExtensionID == null)
		{
			kExtensionID = new KExtensionID();
		}
		return kExtensionID;
	} 
	
	/**
	 * For example, "ID_KFIDO_SIGNCERT" yields 0x4A01, while an unregistered or null-free unknown
	 * string yields 0x104.
	 */
	public short getIdToTag(String id)
	{
		Integer ret = hashMap.get(id);
		if(ret == null)
		{
			return 0x104;
		}
		else
		{
			return ret.shortValue();
		}
	}

    public String toJsonID()
    {
        // Hashtable key enumeration has no defined order, so the JSON array's element order can
        // differ from declaration order.
        Enumeration<String> keys = hashMap.keys();

        List<String> array = new ArrayList<String>();

        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            array.add(key);
        }

        String[] arrays = new String[array.size()];
        array.toArray(arrays);

        // Produces a JSON array of the ID strings only; the tag numbers are not included.
        String ret = SharedHelpers.newGson().toJson(arrays);
        return ret;
    }
}
