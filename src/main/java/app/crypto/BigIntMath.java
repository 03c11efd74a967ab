/*
 * Multi-word unsigned arithmetic on int arrays stored least significant word first, built around
 * Montgomery modular multiplication. addWord and multiplyAdd are the word-level steps and hand
 * back results through the sum/carry and productLow/productHigh fields, so callers must read those
 * fields right after each call, and one instance cannot serve concurrent callers.
 * montgomeryMultiply subtracts the modulus in place. multiplyMod and squareMod finish through
 * subtractMagnitude, which writes into the shared result array. compareMagnitude orders values by
 * trimmed length first.
 */
package app.crypto;

public final class BigIntMath {
    public int[] scratch = new int[131];

    public int carry;                                   // carry out of addWord
    public int sum;                                     // sum from addWord
    public int accumulator[] = new int[66];

    public int productLow;                              // low word from multiplyAdd
    public int productHigh;                             // high word from multiplyAdd

    public BigIntMath() {
       this.result = new int[65];                       // subtractMagnitude output
    }

    /**
     * Decodes a string by XOR-ing its characters, from the last one backwards,
     * alternately with 0x31 and 0x18.
     * @param encoded the encoded String object.
     */
    public static String unscramble(Object encoded) {
        String text = (String)encoded;
        int length = text.length();
        char[] chars = new char[length];
        // The loop pairs characters from the end, so for an odd length character 0 has no partner
        // and takes the 0x31 key, while for an even length it takes 0x18.
        for(int i = length-1; i >= 0; i -= 2) {
            chars[i] = (char)(text.charAt(i) ^ 49);
            if(i - 1 >= 0) chars[i-1] = (char)(text.charAt(i-1) ^ 24);
        }
        return new String(chars);
    }

    /**
     * Zeroes the output fields of addWord and multiplyAdd; montgomeryMultiply and
     * subtractMagnitude call it before starting.
     */
    public void reset() {
        this.sum = 0;
        this.carry = 0;
        this.productLow = 0;
        this.productHigh = 0;
    }

    /**
     * Adds two words as unsigned 32-bit values: sum gets the low 32 bits, and carry is 1 if the
     * true sum reached 2^32, else 0.
     */
    public void addWord(int x, int y) {
        long xWord = (long)x & 4294967295L;
        long yWord = (long)y & 4294967295L;
        int total = (int)(xWord + yWord);
        // Bit 31 carries out when both top bits are 1, or when exactly one is 1 and the sum's top
        // bit is 0; e.g. x = 0xFFFFFFFF, y = 1 gives total = 0 and carry = 1.
        int carryBits = x & y | (x ^ y) & ~total;
        this.carry = carryBits >>> 31;
        this.sum = total;
    }

    /**
     * Computes x * y + addend as a 64-bit value from 16-bit halves,
     * leaving it in productLow and productHigh.
     */
    public void multiplyAdd(int x, int y, int addend) {
        // 16-bit halves keep each partial product within 32 bits; int products past 2^31 wrap
        // negative, so they are masked or shifted with >>> to read them as unsigned.
        int xHigh = x >>> 16;
        int xLow = x & '\uffff';
        int yHigh = y >>> 16;
        int yLow = y & '\uffff';
        int low = (int)((xLow * yLow & 4294967295L) + (addend & '\uffff'));
        int cross1 = yLow * xHigh;
        int cross2 = xLow * yHigh;
        // middle gathers bits 16 to 47; each of its four terms is at most 0xFFFF, so the sum fits
        // in an int, and its bits above 16 carry into productHigh.
        int middle = (low >>> 16) + (cross1 & '\uffff') + (cross2 & '\uffff') + (addend >>> 16);
        // The two operands cover disjoint bits, so XOR acts as OR here.
        this.productLow = (middle << 16) ^ (low & '\uffff');
        // x*y + addend is at most (2^32-1)^2 + 2^32-1 < 2^64, so two words always hold it; e.g. x
        // = y = 0x10000, addend 0 gives productLow 0, productHigh 1.
        this.productHigh = (int)((xHigh * yHigh & 4294967295L) + (middle >>> 16) + (cross1 >>> 16) + (cross2 >>> 16));
    }

    /**
     * Montgomery reduction of B modulo the s-word modulus N, using the word factor k.
     */
    public int[] montgomeryMultiply(int[] B, int[] N, int k, int s)
    {
        int n = s; // Length of Modulus
        int y = n << 1;  //  n<<1 = 2n
        // A holds up to 2n words of B plus one spare word for a carry rippling past the top; words
        // of B beyond 2n are ignored.
        int[] A = new int[y + 1];
        reset();
        System.arraycopy(B, 0, A, 0, B.length < y ? B.length : y);
        for(int i=0; i<n; ++i) {
            // When k is -N[0]^-1 mod 2^32, adding m*N at word i clears A[i]; the int multiply
            // keeps only the low 32 bits, as that needs.
            int m = k * (A[i]) ^ 0;
            int carry = 0;
            for(int j = 0; j < n; ++j) {
                int N_word = N[j];
                // N[j]*m + A[i+j] + carry is at most 2^64 - 1, so highWord plus this.carry cannot
                // wrap.
                multiplyAdd(N_word, m, A[i+j]);
                int lowWord = productLow;
                int highWord = productHigh;
                addWord(lowWord, carry);
                A[i+j] = sum;
                carry = highWord + this.carry;
            }
            int j = n;
            // The leftover carry moves upward until it dies out, using the spare word at index 2n.
            while(carry != 0) {
                int A_word = A[i+j];
                addWord(A_word, carry);
                A[i+j] = sum;
                carry = this.carry;
                ++j;
            }
        }

        // With the low n words cleared, keeping words n to 2n divides by 2^(32n); n+1 words are
        // kept because the quotient can exceed N by one word.
        int[] upper = new int[n + 1];
        System.arraycopy(A, n, upper, 0, n+1);
        System.arraycopy(upper, 0, A, 0, n + 1);
        // Subtracting N is done as A + ~N + 1, word by word.
        if (A[n] != 0 || this.compareMagnitude(A, n, N, n) >= 0) {
            int carry = 1;
            for(int j = 0; j<n; ++j) {
                addWord(~N[j], carry);
                int negated = sum;
                int negatedCarry = this.carry;
                addWord(A[j], negated);
                A[j] = sum;
                carry = negatedCarry + this.carry;
            }
        }

        // Only the low n words are returned; A[n] is dropped.
        int[] reduced = new int[n];
        System.arraycopy(A, 0, reduced, 0, n);
        return reduced;
    }

    /**
     * Montgomery product of A and B modulo the n-word modulus N, using the word factor k.
     */
    public int[] multiplyMod(int[] A, int[] B, int[] N, int k, int n)
    {
        // T holds n result words plus one overflow word; each round writes word j into T[j-1],
        // shifting T down one word while it adds A[i]*B and m*N.
        int size = n + 1;
        int[] T = new int[size];
        int i = 0;
        while (i < A.length) {
            // When k is -N[0]^-1 mod 2^32, m makes first + m*N[0] a multiple of 2^32, so that word
            // is dropped and only its carry enters high, together with first's own carry.
            long first = ((long)A[i] & 4294967295L) * ((long)B[0] & 4294967295L) + ((long)T[0] & 4294967295L);
            long m = k * first & 4294967295L;
            long high = (((long)N[0] & 4294967295L) * m + (first & 4294967295L) >>> 32) + (first >>> 32);
            int j = 1;
            while (j < B.length) {
                // The high halves of product and of reduced are summed into high for the next
                // word.
                long product = ((long)A[i] & 4294967295L) * ((long)B[j] & 4294967295L) + ((long)T[j] & 4294967295L);
                long reduced = ((long)N[j] & 4294967295L) * m + (product & 4294967295L) + high;
                T[j - 1] = (int)(reduced & 4294967295L);
                j++;
                high = (reduced >>> 32) + (product >>> 32);
            }
            // Words of N past B's length get only the reduction term, as if B were zero there.
            while (j < n) {
                long reduced = m * ((long)N[j] & 4294967295L) + ((long)T[j] & 4294967295L) + high;
                T[j - 1] = (int)(reduced & 4294967295L);
                j++;
                high = reduced >>> 32;
            }
            // The last carry is added to T[j] and split over T[j-1] and T[j].
            long top = high + ((long)T[j] & 4294967295L);
            T[j - 1] = (int)(top & 4294967295L);
            i++;
            T[j] = (int)(top >>> 32 & 4294967295L);
        }

        // Remaining reduction rounds once all words of A are used
        while (i < n) {
            // These rounds treat A's missing words as zero, so the total shift is n words,
            // dividing by 2^(32n) as in montgomeryMultiply.
            long m = (long)T[0] * k & 4294967295L;
            long high = ((long)N[0] & 4294967295L) * m + ((long)T[0] & 4294967295L) >>> 32;
            int j = 1;
            while (j < n) {
                long reduced = ((long)N[j] & 4294967295L) * m + ((long)T[j] & 4294967295L) + high;
                T[j - 1] = (int)reduced;
                j++;
                high = reduced >>> 32;
            }
            long top = high + ((long)T[j] & 4294967295L);
            T[j - 1] = (int)top;
            i++;
            T[j] = (int)(top >>> 32);
        }

        // Trims leading zero words but keeps at least one, because compareMagnitude decides by
        // length first; e.g. T = {5, 0} trims to length 1.
        int length = size;
        while (true) {
            int last = length - 1;
            if (T[last] != 0 || length <= 1) {
                break;
            }
            length = last;
        }

        // At most one subtraction of N; the difference is copied out of the shared result array
        // straight away.
        if (compareMagnitude(T, length, N, n) >= 0) {
            int resultLength = subtractMagnitude(T, length, N, n);
            int[] reduced = new int[resultLength];
            System.arraycopy(this.result, 0, reduced, 0, resultLength);
            return reduced;
        }

        int[] product = new int[length];
        System.arraycopy(T, 0, product, 0, length);
        return product;
    }

    /**
     * Returns 1, -1 or 0 with words read as unsigned; a longer length always wins, so lengths must
     * exclude leading zero words, e.g. {1, 0} at length 2 beats {5} at length 1.
     */
    public int compareMagnitude(int[] x, int xLength, int[] y, int yLength) {
        if (xLength > yLength) {
            return 1;
        } else if (xLength < yLength) {
            return -1;
        } else {
            // With equal lengths, words are compared from the most significant down to the first
            // difference.
            for(int i = xLength - 1; i >= 0; --i) {
                if (((long)x[i] & 4294967295L) > ((long)y[i] & 4294967295L)) {
                    return 1;
                }

                if (((long)x[i] & 4294967295L) < ((long)y[i] & 4294967295L)) {
                    return -1;
                }
            }

            return 0;
        }
    }

    /**
     * Shared output of subtractMagnitude, 65 words, so xLength must not exceed 65; every call
     * overwrites it.
     */
    public int result[];

    /**
     * Writes x - y into result and returns its trimmed length; returns 1 when equal
     * and -1 when x is smaller.
     */
    public int subtractMagnitude(int[] x, int xLength, int[] y, int yLength) {
        this.reset();
        int comparison = this.compareMagnitude(x, xLength, y, yLength);
        if (comparison == 1) {
            // Computes x + ~y + 1; carryIn starts at 1 for the +1 and afterwards means no borrow.
            int carryIn = 1;
            int i = 0;

            while(i < yLength) {
                this.addWord(~y[i], carryIn);
                int negated = this.sum;
                int negatedCarry = this.carry;
                this.addWord(x[i], negated);
                this.result[i] = this.sum;
                // ~y[i] + carryIn carries only when its sum is 0, so at most one add carries and
                // carryIn stays 0 or 1.
                carryIn = negatedCarry + this.carry;
                ++i;
            }

            // Only the borrow is left here: a word is decremented when carryIn is 0, and the
            // borrow continues only through zero words, e.g. x[i] = 0 with carryIn 0 stores
            // 0xFFFFFFFF and keeps carryIn 0.
            while(i < xLength) {
                this.result[i] = carryIn != 0 ? x[i] : x[i] - 1;
                if (carryIn != 0 || x[i] != 0) {
                    carryIn = 1;
                } else {
                    carryIn = 0;
                }

                ++i;
            }

            // Drops leading zero words but keeps at least one, returning that length.
            while(true) {
                int last = xLength - 1;
                if (this.result[last] != 0 || xLength <= 1) {
                    return xLength;
                }
                xLength = last;
            }
        }
        // Equal inputs give a single zero word of length 1.
        if (comparison == 0) {
            this.result[0] = 0;
            return 1;
        }

        return -1;
    }

    /**
     * Montgomery square of x modulo the n-word modulus N, using the word factor k.
     */
    public int[] squareMod(int[] x, int[] N, int k, int n) {
        // To accomodate any overflow, extra word
        int[] T = new int[(x.length << 1) + 1];
        // Rows start at 1 because only x[i]*x[j] with j < i are summed here; each appears twice in
        // the square and is doubled below. T[2i] is still zero when a row's carry is stored there.
        int i = 1;
        long high;
        while(true) {
            // high is cleared before the exit test, so it is 0 when the squares step starts its
            // carry chain.
            high = 0L;
            if (i >= x.length) {
                break;
            }
            for(int j = 0; j < i; ++j) {
                long xi = (long)x[i] & 4294967295L;
                long product = xi * ((long)x[j] & 4294967295L) + ((long)T[i+j] & 4294967295L) + high;
                T[i+j] = (int)(product & 4294967295L);
                high = product >>> 32;
            }
            T[i << 1] = (int)(high & 4294967295L);
            ++i;
        }

        // Double the cross products (shift left by one bit)
        for(i = x.length - 1 << 1; i > 0; --i) {
            // The loop runs downward, so T[i+1] is already shifted when it receives T[i]'s top
            // bit; e.g. T[i] = 0x80000001 sets bit 0 of T[i+1] and becomes 2.
            if ((T[i] & Integer.MIN_VALUE) != 0) {
                T[i + 1] ^= 1;
            }

            T[i] <<= 1;
        }

        // Add the squares of the single words
        i = 0;
        while(i < x.length) {
            // Each square adds at word 2i, its carry flows into word 2i+1, and the rest carries
            // into the next square through high.
            long square = ((long)x[i] & 4294967295L) * ((long)x[i] & 4294967295L);
            int even = i << 1;
            long low = square + ((long)T[even] & 4294967295L) + high;
            T[even] = (int)(low & 4294967295L);
            int odd = even + 1;
            long upper = (low >>> 32) + ((long)T[odd] & 4294967295L);
            T[odd] = (int)(upper & 4294967295L);
            ++i;
            high = upper >>> 32;
        }

        // Montgomery reduction, one word per round
        int round = 0;
        while(round < n) {
            // The same per-word Montgomery step as in multiplyMod: m comes from T[0] and k, and
            // the cleared low word is dropped.
            long m = ((long)T[0] & 4294967295L) * ((long)k & 4294967295L) & 4294967295L;
            long carry = ((long)N[0] & 4294967295L) * m + ((long)T[0] & 4294967295L) >>> 32;
            int j = 1;
            while(j < n) {
                long sumWord = ((long)N[j] & 4294967295L) * m + ((long)T[j] & 4294967295L) + carry;
                T[j - 1] = (int)(sumWord & 4294967295L);
                j++;
                carry = sumWord >>> 32;
            }
            // Past N's length only the carry moves on, up to the highest word in use, which drops
            // by one each round.
            while(j <= (x.length << 1) - round) {
                long sumWord = carry + ((long)T[j] & 4294967295L);
                T[j - 1] = (int)(sumWord & 4294967295L);
                j++;
                carry = sumWord >>> 32;
            }
            j--;
            round++;
            // j was stepped back to the top word moved down, and the final carry goes there.
            T[j] = (int)(carry & 4294967295L);
        }

        // Only the low n+1 words are taken as the result, then trimmed and reduced once as in
        // multiplyMod.
        int length = n + 1;
        while(true) {
            int last = length - 1;
            if (T[last] != 0 || length <= 1) {
                break;
            }
            length = last;
        }

        if (this.compareMagnitude(T, length, N, n) >= 0) {
            int resultLength = this.subtractMagnitude(T, length, N, n);
            int[] reduced = new int[resultLength];
            System.arraycopy(this.result, 0, reduced, 0, resultLength);
            return reduced;
        }

        int[] square = new int[length];
        System.arraycopy(T, 0, square, 0, length);
        return square;
    }
}
