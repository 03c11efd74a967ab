/*
 * Produces random bytes in two ways: a hash-based deterministic generator whose state lives in
 * constantC, stateV and reseedCounter, and a direct path that hashes SecureRandom output through
 * the shared digest. instantiate derives constantC from entropy, nonce and personalization with
 * hashDf, then derives stateV from constantC; generate, updateState and finalize read both arrays,
 * so instantiate must run first. generate expands constantC with hashGen, then advances constantC
 * by a hash of itself, stateV and the counter. fillChecked and reseed each instantiate afresh from
 * fillRandom output, generate, copy the result out and zero the state with finalize.
 */
package com.soltato.jcaos.prng;

import com.soltato.jcaos.crypto.digest.Digest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

/**
 Hash_DRBG 방식의 난수 생성기.
 */
public class HashDrbg implements SeedableRandom {
	public HashDrbg(){
		random = new SecureRandom();
	}

	/**
	 * Source for fillRange and the target of both setSeed overloads; the constructor always sets
	 * it.
	 */
	private SecureRandom random = null;
	static {
		// The 512-byte buffer is static, so every instance shares it through fillRandom.
		buffer = new byte[512];
	}
	
	/**
	 * Carries pending input between calls: fillRange and fillRandom feed it without finishing, and
	 * the next hash taken with it includes those bytes. instantiate replaces it.
	 */
	private Digest digest = new Digest();
	/**
	 * Passed to hashDf as requiredBytes, where it only sets the loop count.
	 */
	private int entropyLength = 80;
	/**
	 * hashDf's starting byte count; times 8, it is also encoded in hashDf's header.
	 */
	private int seedLength = 55;
	
	private long reseedCounter;
	private byte[] constantC;
	private byte[] stateV;
	
	private static byte[] buffer;
	
	/**
	 * Any name other than the two listed maps to 256, so instantiate(…, 256, …) throws only for
	 * SHA-1 (128) or SHA-224 (192).
	 */
	private static int securityStrengthBits(String algorithm) {
		if(algorithm.equals("SHA-1"))
			return 128;
		else if(algorithm.equals("SHA-224"))
			return 192;
		else // SHA256, SHA384, SHA512
			return 256;
	}

	/**
	 * Adds X into V in place as big-endian unsigned numbers aligned at the right end, dropping the
	 * final carry; X must not be longer than V. Example: V = {0x00, 0xFF}, X = {0x01} gives 0xFF +
	 * 1 = 0x100, so the last byte becomes 0x00 with carry 1, and V ends as {0x01, 0x00}.
	 */
	private void addWithCarry(byte[] V, byte[] X) {
		int carry = 0;
		for(int i = 1; i <= X.length; i++) {
			int sum = ((V[V.length-i] & 0xFF) + (X[X.length-i] & 0xFF) + carry); 
			if(sum > 0xFF) {
				carry = 1;
			}else {
				carry = 0;
			}
			V[V.length-i] = (byte)sum;
		}
		for(int i = X.length+1; i <= V.length; i++) {
			int sum = (V[V.length-i] & 0xFF) + carry;
			if(sum > 0xFF) {
				carry = 1;
			}else {
				carry = 0;
			}
			V[V.length-i] = (byte)sum;
		}
	}
	
	private final byte[] prefixOne = { 0x01 };

	/**
	 * Despite its name, requiredBits is counted in bytes. Example with a 32-byte digest and 40: m
	 * = 2, the first block is written whole leaving 8, then 8 bytes of the second block are
	 * written. 64 gives two whole blocks and breaks at zero.
	 */
	private byte[] hashGen(byte[] inputString, int requiredBits) throws IOException {
		if(requiredBits == 0) return null;
		int m = requiredBits / digest.getDigestSize() + 1;
		// Works on a copy, so the caller's array is not incremented by addWithCarry.
		byte[] data = new byte[inputString.length];
		System.arraycopy(inputString, 0, data, 0, inputString.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] w = new byte[digest.getDigestSize()];
		for(int i=0;i<m;i++) {
			digest.update(data);
			digest.doFinal(w, 0);
			if(requiredBits >= digest.getDigestSize()) {
				baos.write(w);
				requiredBits -= digest.getDigestSize();
				if(requiredBits == 0) break;
			}else { // requiredBits < digest.getDigestSize()
				baos.write(w, 0, requiredBits);
			}
			addWithCarry(data, prefixOne);
		}
		byte[] returnedBits = baos.toByteArray();
		baos.close();
		byte[] retBits = new byte[baos.size()];
		System.arraycopy(returnedBits, 0, retBits, 0, baos.size());
		return retBits;
	}
	
	/**
	 * Feeds the 8 bytes of value lowest byte first, so 0x0102 feeds 0x02, 0x01, then six zero
	 * bytes.
	 */
	private void updateWithLong(long value) {
		int length = 8, i = 0;
        do {
            digest.update((byte)(value));
            value >>>= 8;
        }
        while (++i != length);
	}
	private void updateDigest(byte[] value) {
		digest.update(value, 0, value.length);
	}
	/**
	 * value must hold at least one digest-size block from offset 0.
	 */
	private void digestInPlace(byte[] value) {
		digest.doFinal(value, 0);
	}
	@Override
	public void setSeed(long seed){
		synchronized (this) {
			// SecureRandom.setSeed adds to the existing seed rather than replacing it.
			if(this.random != null) this.random.setSeed(seed);
		}
	}
	/**
		@param algorithm 사용할 HASH 알고리즘
		@param requiredSecurityStrength 요구하는 안전도
		@param entropyInput Entropy Value
		@param nonce 생성하고자 하는 랜덤값의 유일성을 보장하기 위해 사용되는 값
		@param personalizationString Personalization String
	 */
	public void instantiate(Digest algorithm, int requiredSecurityStrength, byte[] entropyInput, byte[] nonce,  byte[] personalizationString) throws IOException {
		if(requiredSecurityStrength > securityStrengthBits(algorithm.getAlgorithmName()))
			throw new IllegalArgumentException("Requested security strength is too big.");
		this.digest = algorithm;
		byte[] seedMaterial = new byte[entropyInput.length + nonce.length + personalizationString.length];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(entropyInput);
		baos.write(nonce);
		baos.write(personalizationString);
		byte[] temp = baos.toByteArray();
		baos.close();
		seedMaterial = temp;
		// With a 32-byte digest this gives 55 bytes (see hashDf).
		byte[] seed = hashDf(digest, seedMaterial, entropyLength);
		constantC = seed;
		
		// Index 0 is left zero, so s is 0x00 followed by constantC.
		byte[] s = new byte[constantC.length+1];
		System.arraycopy(constantC, 0, s, 1, constantC.length);
		stateV = hashDf(digest, s, entropyLength);
		reseedCounter = 1;
		seedMaterial = null;
	}
	@Override
	public void setSeed(byte[] seeds) {
		synchronized (this) {
			if(this.random != null) this.random.setSeed(seeds);
		}
	}
	@Override
	public void fillRange(byte[] bytes, int i, int k) {
		synchronized (this) {
			// This local only sizes tempBuffer; updateDigest and digestInPlace act on the field
			// digest.
			Digest digest = new Digest();
			byte[] tempBuffer = new byte[digest.getDigestSize()];
			long seed = random.nextLong();
			random.nextBytes(tempBuffer);
			updateDigest(tempBuffer);
			
			// The first block hashes tempBuffer together with whatever the field digest already
			// held, such as fillRandom's buffer.
			digestInPlace(tempBuffer);
			int index = 0, length = i + k;
			while(i != length) {
				// Each refilled block mixes fresh seed bytes, two random longs, the running
				// counter seed, the previous block and the time. Example: 40 bytes with a 32-byte
				// digest take the first block plus one refill.
				if(index == tempBuffer.length){
					updateDigest(random.generateSeed(32));
					updateWithLong(random.nextLong());
					updateWithLong(seed);
					updateDigest(tempBuffer);
					updateWithLong(System.currentTimeMillis());
					updateWithLong(new BigInteger(256, random).longValue());
					digestInPlace(tempBuffer);
					seed++;
					index = 0;
				}
				bytes[i++] = tempBuffer[index++];
			}
			// Left pending in the field digest without finishing it, so the next hash it computes
			// includes them.
			updateWithLong(seed);
			updateDigest(tempBuffer);
		}
	}
	public void reseed(
			byte[] randomOut,
			byte[] _internal1,
			byte[] _internal2,
			byte[] _internal3,
			byte[] _internal4,
			byte[] _internal5,
			byte[] _internal6,
			byte[] _internal7,
			int requestBitLengths) throws IOException {
		synchronized (this) {
			
			// Any null input gets random bytes: 32 for entropy, 16 for the nonce, 32 for
			// personalization, and 32 for each of _internal4 to _internal7.
			byte[] _entropy = _internal1;
			byte[] nonce;
			byte[] personalizationString;
			if(_internal1 == null) {
				_entropy = new byte[32];
				fillRandom(_entropy);
			}
			if(_internal2 == null) {
				nonce = new byte[16];
				fillRandom(nonce);
			}else {
				nonce = _internal2;
			}
			if(_internal3 == null) {
				personalizationString = new byte[32];
				fillRandom(personalizationString);
			}else {
				personalizationString = _internal3;
			}

			instantiate(new Digest(), 256, _entropy, nonce, personalizationString);
			if(_internal5 == null) {
				_internal5 = new byte[32];
				fillRandom(_internal5);
			}
			if(_internal4 == null) {
				_internal4 = new byte[32];
				fillRandom(_internal4);
			}
			updateState(_internal5, _internal4);
			// This first output is discarded; it only advances the state before the second update.
			generate(null, null, requestBitLengths);

			if(_internal7 == null) {
				_internal7 = new byte[32];
				fillRandom(_internal7);
			}
			if(_internal6 == null) {
				_internal6 = new byte[32];
				fillRandom(_internal6);	
			}
			updateState(_internal7, _internal6);
			byte[] bytes = generate(null, null, requestBitLengths);	
			
			// randomOut must hold requestBitLengths bytes; finalize then zeroes the state, so
			// another instantiate is needed before generate.
			System.arraycopy(bytes, 0, randomOut, 0, bytes.length);
			finalize();
		}
	}
	/**
	 * Only the loop count m depends on requiredBytes. Example with a 32-byte digest: m = 3, the
	 * 5-byte header is counter 1 followed by 440 (55×8) as a big-endian int, the first block is
	 * written whole leaving 23, and the second block is cut to 23 bytes, giving 55 bytes in all.
	 */
	public byte[] hashDf(Digest digest, byte[] inputString, int requiredBytes) throws IOException {
		int requiredBits = seedLength;
		int m = requiredBytes / new Digest().getDigestSize() + 1;
		int digestLength = digest.getDigestSize();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] w = new byte[digestLength];
		int _counter = 0x01;
		byte[] temp = new byte[5];
		temp[0] = (byte) 0x01;
		temp[1] = (byte) ((requiredBits*8 >> 24) & 0xFF);
		temp[2] = (byte) ((requiredBits*8 >> 16) & 0xFF);
		temp[3] = (byte) ((requiredBits*8 >> 8) & 0xFF);
		temp[4] = (byte) ((requiredBits*8) & 0xFF);
		
		for(int i=0;i<m;i++) {
			temp[0] = (byte)(_counter & 0xFF);
			digest.update(temp);
			digest.update(inputString, 0, inputString.length);
			digest.doFinal(w, 0);
			if(requiredBits < seedLength) {
				// 남은 길이만큼만 기록하고 종료
				baos.write(w, 0, requiredBits);
				break;
			}
			baos.write(w);
			requiredBits -= digest.getDigestSize();
			if(requiredBits == 0) break;
			_counter++;
		}
		byte[] retBytes = baos.toByteArray();
		baos.close();
		return retBytes;
	}
	public byte[] generate(byte[] entropyInput, byte[] additionalInput, int requestedNumberOfBits) throws IOException {
		// Past 0x1000000 (16,777,216) calls, the state is re-derived from the given inputs before
		// output is produced.
		if(reseedCounter > 0x1000000) {
			updateState(entropyInput, additionalInput);
		}
		if(entropyInput != null && entropyInput.length > 0x40000) {
			throw new IllegalArgumentException("Number of bits per request limited to 0x40000");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int outputBitLength = requestedNumberOfBits;
		// The additional input is folded into constantC as hash(0x02 ‖ constantC ‖ input) before
		// output is produced.
		if(additionalInput != null) {
			baos = new ByteArrayOutputStream();
			baos.write(2);
			baos.write(constantC);
			baos.write(additionalInput);
			byte[] tempBytes = baos.toByteArray();
			baos.close();
			byte[] w = digestOf(tempBytes);
			addWithCarry(constantC, w);
		}
		// Output is taken before the update below, so the next call starts from a different
		// constantC.
		byte[] returnedBits = hashGen(constantC, outputBitLength);
		baos = new ByteArrayOutputStream();
		baos.write(3);
		baos.write(constantC);
		// H is hashed from constantC before any of the three additions change it.
		byte[] H = digestOf(baos.toByteArray());
		baos.close();
		addWithCarry(constantC, H);
		addWithCarry(constantC, stateV);
		// Only the low 32 bits of the counter are added, big-endian; a counter of 1 adds 1 to the
		// last byte.
		byte[] reseedCounterBytes = new byte[4];
		reseedCounterBytes[0] = (byte)((reseedCounter >> 24) & 0xFF);
		reseedCounterBytes[1] = (byte)((reseedCounter >> 16) & 0xFF);
		reseedCounterBytes[2] = (byte)((reseedCounter >> 8) & 0xFF);
		reseedCounterBytes[3] = (byte)((reseedCounter) & 0xFF);
		addWithCarry(constantC, reseedCounterBytes);
		reseedCounter++;
		return returnedBits;
	}
	@Override
	public void fillChecked(byte[] bytes) {
		// An empty array returns without instantiating or touching any state.
		if(bytes.length == 0) return;
		try {
			byte[] entropy = new byte[32];
			fillRandom(entropy);
			byte[] nonce = new byte[16];
			fillRandom(nonce);
			byte[] personalizationString = new byte[32];
			fillRandom(personalizationString);
			instantiate(new Digest(), 256, entropy, nonce, personalizationString);
			byte[] returnedBits1 = generate(null, null, bytes.length);
			byte[] returnedBits2 = generate(null, null, bytes.length);
			// 연속된 두 출력이 같으면 생성기 이상으로 판단
			if(Arrays.equals(returnedBits1, returnedBits2)) {
				for(int i=0;i<returnedBits2.length;i++) {
					returnedBits2[i] = 0;
					returnedBits1[i] = 0;
				}
				finalize();
				Security.removeProvider("MJC");
				throw new SecurityException("Conditional test for random generator failed.");
			}
			System.arraycopy(returnedBits1, 0, bytes, 0, returnedBits1.length);
			for(int i=0;i<returnedBits2.length;i++) {
				returnedBits2[i] = 0;
			}
			finalize();
		}catch(IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	public void updateState(byte[] entropyInput, byte[] additionalInput) throws IOException {
		// Builds 0x01 ‖ constantC ‖ entropyInput ‖ additionalInput; both inputs must be non-null.
		byte[] _s = new byte[constantC.length + 1 + entropyInput.length + additionalInput.length];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(1);
		baos.write(constantC);
		baos.write(entropyInput);
		baos.write(additionalInput);
		byte[] _t = baos.toByteArray();
		baos.close();
		_s = _t;
		byte[] seed = hashDf(digest, _s, _s.length);
		constantC = seed;
		// u becomes 0x00 ‖ new constantC, and stateV is derived from it as in instantiate.
		byte[] u = new byte[constantC.length + 1];
		baos = new ByteArrayOutputStream();
		baos.write(0);
		baos.write(constantC);
		byte[] v = baos.toByteArray();
		baos.close();
		u = v;
		byte[] newV = hashDf(digest, u, entropyLength);
		stateV = newV;
		reseedCounter = 1;
	}
	public byte[] digestOf(byte[] input) {
		// Any input left pending in the field digest is included in this hash.
		digest.update(input, 0, input.length);
		byte[] rBytes = new byte[digest.getDigestSize()];
		digest.doFinal(rBytes, 0);
		return rBytes;
	}
	public void fillRandom(byte[] bytes) {
		// All 512 refreshed buffer bytes stay pending in the field digest and shape fillRange's
		// first block.
		random.nextBytes(buffer);
		updateDigest(buffer);
		fillRange(bytes, 0, bytes.length);
	}
	
	@Override
	public void finalize() {
		for(int i=0;i != constantC.length;i++) {
			this.constantC[i] = 0;
		}
		for(int i=0;i != stateV.length;i++) {
			this.stateV[i] = 0;
		}
		digest.reset();
		try {
			super.finalize();
		}catch(Throwable e) {
			
		}
	}
}
