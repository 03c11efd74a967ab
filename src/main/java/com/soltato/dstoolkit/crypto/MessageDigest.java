/*
 * Computes SHA1, MD5 or SHA256 digests through java.security.MessageDigest, either in one call or
 * across several calls. getInstance resolves the name to a hash code. digest(byte[]) hashes a
 * whole message on its own. update creates the shared context on its first call and feeds it, and
 * digest() finishes that context and clears initialized. Failures set errBuff and a status of 1,
 * which the public methods turn into DSToolkitException.
 */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.io.UnsupportedEncodingException;

public class MessageDigest {
    private int algCode = 0;
    private byte[] outBuff = null;
    private byte[] errBuff;
    private boolean initialized = false;

    // for re-find pointer
    public String _ctx;

    // 1 step
    /** The running digest of the multipart calls, named by _ctx. */
    private java.security.MessageDigest context;

    /**
     * Builds a fresh digest on each call, so it never touches the multipart context and can run
     * between update calls.
     */
    private int _digest(int algCode, byte[] message) {
        try {
            outBuff = java.security.MessageDigest.getInstance(Jca.hashName(algCode)).digest(message);
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    // step 2
    private int _digest_init(int algCode) {
        try {
            context = java.security.MessageDigest.getInstance(Jca.hashName(algCode));
            // _ctx records the JCA algorithm name; the update and final helpers receive it but
            // work on the context field.
            _ctx = context.getAlgorithm();
            return 0;
        } catch (Exception e) {
            errBuff = Jca.error(e);
            return 1;
        }
    }

    private int _digest_update(String context, byte[] block) {
        this.context.update(block);
        return 0;
    }

    private int _digest_final(String context) {
        outBuff = this.context.digest();
        return 0;
    }

    private String errBuff2String()
    {
        String errMsg = null;

        try
        {
            errMsg = new String(errBuff, "KSC5601");
        }
        catch (UnsupportedEncodingException e)
        {
            // 오류 메시지 코드셋 모를 경우 시스템 기본 코드셋으로 변환함.
            errMsg = new String(errBuff);
        }

        return errMsg;
    }

    public static final MessageDigest getInstance(String algorithm) throws DSToolkitException {

        if (algorithm == null || algorithm.length() == 0)
        {
            throw new DSToolkitException("The algorithm is empty. You must input a value for it.");
        }

        MessageDigest mdChk = new MessageDigest();

        // 알고리즘 선정
        mdChk.algCode = Algorithm.getHashAlg(algorithm);
        if (mdChk.algCode == 0)
            throw new DSToolkitException("Unknown algorithm. (input :" + algorithm + ")");

        return mdChk;
    }

    // 한번에 해쉬 처리
    public final byte[] digest(byte[] message) throws DSToolkitException {

        if (message == null) { // 입력값이 부적절
            throw new DSToolkitException("The input is empty. You must input a value for it.");
        }

        if (_digest(Algorithm.code2id(algCode), message) > 0)
            throw new DSToolkitException(errBuff2String());

        return outBuff;
    }

    // 스트림 방식 데이터 추가 (필요시 초기화)
    public final void update(byte[] message) throws DSToolkitException {

        if (message == null) { // 입력값이 부적절
            throw new DSToolkitException("The input is empty. You must input a value for it.");
        }

        // The first update after getInstance, or after digest(), creates a new context; later
        // updates reuse it.
        if (!initialized) { // 아직 초기화되지 않음.
            if (_digest_init(Algorithm.code2id(algCode)) > 0)
                throw new DSToolkitException(errBuff2String());

            initialized = true;
        }

        if (_digest_update(_ctx, message) > 0)
            throw new DSToolkitException(errBuff2String());
    }

    public final byte[] digest() throws DSToolkitException {

        // Calling digest() without a prior update throws, because no context exists yet.
        if (!initialized) { // 아직 초기화되지 않음.
            throw new DSToolkitException("The multipart digest does not initialized.");
        }

        // 최종 결과 추출
        if (_digest_final(_ctx) > 0)
            throw new DSToolkitException(errBuff2String());

        // Clearing the flag makes the next update build a new context. The JCA digest() call has
        // already reset the old one.
        initialized = false;
        return outBuff;
    }
}
