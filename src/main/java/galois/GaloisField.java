/*
 * Implements arithmetic in the prime field of 929 elements, using tables of the powers of 3 and
 * their logarithms. Multiplication and inversion look up logarithms, combine exponents modulo 928
 * and map the result back, while addition and subtraction are plain modular sums. Several methods
 * hard-code 929 and 928, so they match the tables only when size is 929.
 */
package galois;

import androidx.appcompat.widget.u_2;

public final class GaloisField {
    public static final GaloisField DEFAULT_FIELD;
    public final int[] expTable;
    public final int[] logTable;
    public final u_2 onePoly;
    public final u_2 zeroPoly;

    public GaloisField(int size, int generator) {
        expTable = new int[size];
        logTable = new int[size];
        int value = 1;
        int i = 0;
        while (i < size) {
            expTable[i] = value;
            value = (value * generator) % size;
            i = i + 1;
        }
        int j = 0;
        while (j < size - 1) {
            // The loop stops before index size-1, whose entry wraps back to 1, so logTable[1]
            // stays 0.
            logTable[expTable[j]] = j;
            j = j + 1;
        }
        zeroPoly = new u_2(this, new int[]{0});
        onePoly = new u_2(this, new int[]{1});
    }

    public int add(int a, int b) {
        return (a + b) % 929;
    }

    public int multiply(int a, int b) {
        if (a == 0) {
            return 0;
        } else if (b == 0) {
            return 0;
        } else {
            return expTable[(logTable[a] + logTable[b]) % 928];
        }
    }

    public u_2 monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return zeroPoly;
        } else {
            int[] coeffs = new int[degree + 1];
            coeffs[0] = coefficient;
            return new u_2(this, coeffs);
        }
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Because 3^928 is 1, index 927 minus log a gives the inverse; for a = 3 the log is 1,
        // which selects expTable[926].
        return expTable[(929 - logTable[a]) - 1];
    }

    public int subtract(int a, int b) {
        return (a + 929 - b) % 929;
    }

    static {
        DEFAULT_FIELD = new GaloisField(929, 3);
    }
}
