/*
 * Maps algorithm names to internal integer codes, and those codes to the ids handed to the crypto
 * routines. Five static tables, filled once in the static initializer, resolve case-insensitive
 * names for ciphers, key pairs, secret keys, hashes and MACs. Each getter throws
 * DSToolkitException for an empty or unknown name. code2id turns a resolved code into an id, and
 * isSame decides whether a key's algorithm name fits a cipher's code, accepting a base key code
 * for its CBC variant. Callers resolve a name with a getter first, then pass the code to code2id
 * or isSame.
 */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.util.Hashtable;

/// 암호 알고리즘과 ID 매핑 테이블
public class Algorithm {
    /**
     * These are the public-key codes. ALG_RSA and ALG_RSAV20 appear as cipher codes, while
     * ALG_RSA, ALG_KCDSA and ALG_ECC appear as key-pair codes.
     */
    private static final int ALG_RSA = 1;
    private static final int ALG_RSAV20 = 2;
    private static final int ALG_KCDSA = 3;
    private static final int ALG_ECC = 4;

    /**
     * Each symmetric family pairs a key code with a CBC cipher code one higher, for example 0x10
     * and 0x11. code2id and isSame treat each pair as one algorithm.
     */
    private static final int ALG_SEED = 0x10;
    private static final int ALG_SEED_CBC = 0x11;

    private static final int ALG_3DES = 0x20;
    private static final int ALG_3DES_CBC = 0x21;

    private static final int ALG_ARIA = 0x80;
    private static final int ALG_ARIA_CBC = 0x81;
    private static final int ALG_ARIA_192BIT = 0x82;
    private static final int ALG_ARIA_192BIT_CBC = 0x83;
    private static final int ALG_ARIA_256BIT = 0x84;
    private static final int ALG_ARIA_256BIT_CBC = 0x85;

    /**
     * AES codes start at 0x101, one above ALG_SHA1 (0x0100), so AES and hash codes stay distinct
     * while sharing the single switch in code2id.
     */
    private static final int ALG_AES = 0x101;
    private static final int ALG_AES_CBC = 0x102;
    private static final int ALG_AES_192BIT = 0x103;
    private static final int ALG_AES_192BIT_CBC = 0x104;
    private static final int ALG_AES_256BIT = 0x105;
    private static final int ALG_AES_256BIT_CBC = 0x106;

    private static final int ALG_SHA1 = 0x0100;
    private static final int ALG_MD5 = 0x0200;
    private static final int ALG_SHA256 = 0x0400;

    /**
     * HMAC codes differ from the hash codes, yet code2id gives ALG_SHA1_HMAC the same id as
     * ALG_SHA1, and ALG_SHA256_HMAC the same id as ALG_SHA256.
     */
    private static final int ALG_SHA1_HMAC = 0x1000;
    private static final int ALG_SHA256_HMAC = 0x4000;

    /// 암호 알고리즘(양방향 알고리즘)
    private static Hashtable<String, Integer> cipherAlg = new Hashtable<>();
    /// 공개키 알고리즘
    private static Hashtable<String, Integer> keyPairAlg = new Hashtable<>();
    /// 대칭키 알고리즘
    private static Hashtable<String, Integer> secretKeyAlg = new Hashtable<>();
    /// 해쉬 알고리즘
    private static Hashtable<String, Integer> hashAlg = new Hashtable<>();
    /// MAC 알고리즘
    private static Hashtable<String, Integer> macAlg = new Hashtable<>();

    static {
        // Table keys are upper case because every getter upper-cases its input before the lookup.
        // A lower-case key here could never be found.
        cipherAlg.put("RSA", ALG_RSA);
        cipherAlg.put("RSAV20", ALG_RSAV20);
        cipherAlg.put("SEED/CBC", ALG_SEED_CBC);
        cipherAlg.put("3DES/CBC", ALG_3DES_CBC);
        cipherAlg.put("ARIA/CBC", ALG_ARIA_CBC);
        // ARIA/CBC and ARIA128/CBC are aliases for one code, so both names reach the same id in
        // code2id. AES/CBC and AES128/CBC below work the same way.
        cipherAlg.put("ARIA128/CBC", ALG_ARIA_CBC);
        cipherAlg.put("ARIA192/CBC", ALG_ARIA_192BIT_CBC);
        cipherAlg.put("ARIA256/CBC", ALG_ARIA_256BIT_CBC);
        cipherAlg.put("AES/CBC", ALG_AES_CBC);
        cipherAlg.put("AES128/CBC", ALG_AES_CBC);
        cipherAlg.put("AES192/CBC", ALG_AES_192BIT_CBC);
        cipherAlg.put("AES256/CBC", ALG_AES_256BIT_CBC);

        // RSA has the same code here as in cipherAlg. isSame therefore matches an RSA key to an
        // "RSA" cipher by plain equality, and to "RSAV20" through its special case.
        keyPairAlg.put("RSA", ALG_RSA);
        keyPairAlg.put("ECC", ALG_ECC);
        keyPairAlg.put("KCDSA", ALG_KCDSA);

        // Secret-key names carry no mode, and their codes are the non-CBC member of each pair. For
        // example, "SEED" gives 0x10 while the cipher "SEED/CBC" gives 0x11.
        secretKeyAlg.put("SEED", ALG_SEED);
        secretKeyAlg.put("3DES", ALG_3DES);
        secretKeyAlg.put("ARIA", ALG_ARIA);
        secretKeyAlg.put("ARIA128", ALG_ARIA);
        secretKeyAlg.put("ARIA192", ALG_ARIA_192BIT);
        secretKeyAlg.put("ARIA256", ALG_ARIA_256BIT);
        secretKeyAlg.put("AES", ALG_AES);
        secretKeyAlg.put("AES128", ALG_AES);
        secretKeyAlg.put("AES192", ALG_AES_192BIT);
        secretKeyAlg.put("AES256", ALG_AES_256BIT);

        hashAlg.put("SHA1", ALG_SHA1);
        hashAlg.put("MD5", ALG_MD5);
        hashAlg.put("SHA256", ALG_SHA256);

        // MAC names are written without separators, for example "SHA256HMAC"; "HMAC-SHA256" is not
        // found.
        macAlg.put("SHA1HMAC", ALG_SHA1_HMAC);
        macAlg.put("SHA256HMAC", ALG_SHA256_HMAC);
    }

    /// 알고리즘 코드를 네이티브 C 함수 호출용 id로 변환
    public static final int code2id(int code) {
        // Both members of each pair share an id. A key made for "AES192" (0x103) and the cipher
        // "AES192/CBC" (0x104) both yield 81. Codes not listed, including ALG_RSA, ALG_RSAV20,
        // ALG_KCDSA and ALG_ECC, fall to the default and return 0.
        switch (code) {
            case ALG_SEED:
            case ALG_SEED_CBC:
                return 48;

            case ALG_3DES:
            case ALG_3DES_CBC:
                return 32;

            case ALG_ARIA:
            case ALG_ARIA_CBC:
                return 64;
            case ALG_ARIA_192BIT:
            case ALG_ARIA_192BIT_CBC:
                return 65;
            case ALG_ARIA_256BIT:
            case ALG_ARIA_256BIT_CBC:
                return 66;

            case ALG_AES:
            case ALG_AES_CBC:
                return 80;
            case ALG_AES_192BIT:
            case ALG_AES_192BIT_CBC:
                return 81;
            case ALG_AES_256BIT:
            case ALG_AES_256BIT_CBC:
                return 82;

            case ALG_SHA1:
                return 1;
            case ALG_MD5:
                return 2;
            case ALG_SHA256:
                return 4;

            // HMAC codes reuse the hash ids, so the id alone does not tell a digest request from a
            // MAC request.
            case ALG_SHA1_HMAC:
                return 1;
            case ALG_SHA256_HMAC:
                return 4;
            default:
                return 0;
        }
    }

    /// 공개키 알고리즘 코드와 키 길이를 네이티브 C 함수 호출용 id로 변환
    public static final int code2id(int code, String len) {
        // len is compared as text and must not be null, since its length is read. An empty len or
        // the single accepted value selects the id: RSA with "" or "1024" gives 16, while RSA with
        // "2048" gives 0. Any other code also gives 0.
        switch (code) {
            case ALG_RSA:
                return (len.length() == 0 || len.equals("1024")) ? 16 : 0;
            case ALG_KCDSA:
                return (len.length() == 0 || len.equals("1024")) ? 32 : 0;
            case ALG_ECC:
                return (len.length() == 0 || len.equals("5")) ? 48 : 0;
            default:
                return 0;
        }
    }

    /**
     * 양방향 알고리즘 검색
     *
     * @param algo 양방향 알고리즘 이름
     * @return 양방향 알고리즘 코드
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final int getCipherAlg(String algo) throws DSToolkitException {
        // Null and empty names are rejected before the lookup, because toUpperCase would fail on
        // null.
        if (algo == null || algo.length() == 0) {
            throw new DSToolkitException("The algo is empty. You must input a value for it.");
        }
        // The lookup is case-insensitive: "aes256/cbc" becomes "AES256/CBC" and returns 0x106. A
        // name with other separators or another word order is unknown and throws.
        Integer alg = cipherAlg.get(algo.toUpperCase());
        if (alg == null) {
            throw new DSToolkitException("Unknown ciher algorithm (" + algo + ").");
        } else {
            return alg.intValue();
        }
    }

    /**
     * 해시 알고리즘 검색
     *
     * @param algo 해시 알고리즘 이름
     * @return 해시 알고리즘 코드
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final int getHashAlg(String algo) throws DSToolkitException {
        if (algo == null || algo.length() == 0) {
            throw new DSToolkitException("The algo is empty. You must input a value for it.");
        }
        // For example, "sha256" returns 0x0400, but "SHA-256" contains a hyphen, is not in the
        // table, and throws.
        Integer alg = hashAlg.get(algo.toUpperCase());
        if (alg == null) {
            throw new DSToolkitException("Unknown hash algorkthm (" + algo + ").");
        } else {
            return alg.intValue();
        }
    }

    /**
     * 공개키 암호 알고리즘 검색
     *
     * @param algo 공개키 암호 알고리즘 이름
     * @return 공개키 암호 알고리즘 코드
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final int getKeyPairAlg(String algo) throws DSToolkitException {
        if (algo == null || algo.length() == 0) {
            throw new DSToolkitException("The algo is empty. You must input a value for it.");
        }
        // Only "RSA", "ECC" and "KCDSA" are accepted, in any letter case.
        Integer alg = keyPairAlg.get(algo.toUpperCase());
        if (alg == null) {
            throw new DSToolkitException("Unknown key pair algorkthm (" + algo + ").");
        } else {
            return alg.intValue();
        }
    }

    /**
     * MAC 알고리즘 검색
     *
     * @param algo MAC 알고리즘 이름
     * @return MAC 알고리즘 코드
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final int getMacAlg(String algo) throws DSToolkitException {
        if (algo == null || algo.length() == 0) {
            throw new DSToolkitException("The algo is empty. You must input a value for it.");
        }
        Integer alg = macAlg.get(algo.toUpperCase());
        if (alg == null) {
            throw new DSToolkitException("Unknown mac algorithm (" + algo + ").");
        } else {
            return alg.intValue();
        }
    }

    /**
     * 대칭키 알고리즘 알고리즘 검색
     *
     * @param algo 대칭키 알고리즘 이름
     * @return 대칭키 알고리즘 코드
     * @throws DSToolkitException 이름이 비어 있거나 미지원 알고리즘일 경우 발생
     */
    public static final int getSecretKeyAlg(String algo) throws DSToolkitException {
        if (algo == null || algo.length() == 0) {
            throw new DSToolkitException("The algo is empty. You must input a value for it.");
        }
        // Both "AES" and "AES128" return 0x101, so code2id and isSame treat keys generated under
        // either name alike.
        Integer alg = secretKeyAlg.get(algo.toUpperCase());
        if (alg == null) {
            throw new DSToolkitException("Unknown secret key algorkthm (" + algo + ").");
        } else {
            return alg.intValue();
        }
    }

    /**
     * 지정된 알고리즘 코드와 키의 알고리즘이 동일한지 여부
     *
     * @param keyAlgo    키의 알고리즘 이름
     * @param algCode    비교할 알고리즘 코드
     * @return true 동일, false 동일하지 않음
     * @throws DSToolkitException 키의 알고리즘 이름이 비어 있을 경우 발생
     */
    public static final boolean isSame(String keyAlgo, int algCode) throws DSToolkitException {

        // Unlike the getters, isSame throws only for an empty name; an unknown name returns false.
        if (keyAlgo == null || keyAlgo.length() == 0) {
            throw new DSToolkitException("The keyAlgo is empty. You must input a value for it.");
        }

        // The secret-key table is tried first, then the key-pair table. A name found in neither
        // yields false instead of an exception.
        Integer alg = secretKeyAlg.get(keyAlgo.toUpperCase());
        if (alg == null) {
            alg = keyPairAlg.get(keyAlgo.toUpperCase());
            if (alg == null) {
                return false;
            }
        }

        int keyAlgCode = alg.intValue();
        // Exact equality covers an RSA key with the "RSA" cipher. The chain below adds each key
        // code against its own CBC cipher code.
        if (keyAlgCode == algCode) {
            return true;
        }

        // Example: a key named "ARIA128" has code 0x80, and a cipher from "ARIA/CBC" has 0x81.
        // Equality fails, and the ARIA branch returns true. A key for "ARIA192" (0x82) against
        // "ARIA/CBC" reaches the final else and returns false.
        if (keyAlgCode == ALG_SEED && algCode == ALG_SEED_CBC) {
            return true;
        } else if (keyAlgCode == ALG_3DES && algCode == ALG_3DES_CBC) {
            return true;
        } else if (keyAlgCode == ALG_ARIA && algCode == ALG_ARIA_CBC) {
            return true;
        } else if (keyAlgCode == ALG_ARIA_192BIT && algCode == ALG_ARIA_192BIT_CBC) {
            return true;
        } else if (keyAlgCode == ALG_ARIA_256BIT && algCode == ALG_ARIA_256BIT_CBC) {
            return true;
        } else if (keyAlgCode == ALG_AES && algCode == ALG_AES_CBC) {
            return true;
        } else if (keyAlgCode == ALG_AES_192BIT && algCode == ALG_AES_192BIT_CBC) {
            return true;
        } else if (keyAlgCode == ALG_AES_256BIT && algCode == ALG_AES_256BIT_CBC) {
            return true;
        } else if (keyAlgCode == ALG_RSA && algCode == ALG_RSAV20) {
            return true;
        } else {
            return false;
        }
    }
}
