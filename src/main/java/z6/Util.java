/*
 * Holds small static helpers for the buffer code: range checks, hex formatting of one byte, and
 * byte-array comparison.
 */
package z6;

public final class Util {

    public static final e_2.a_2 UNSAFE_CURSOR = new e_2.a_2();
    public static final int DEFAULT_SENTINEL = -1234567890;

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing the two values gives a negative result if either is negative, and comparing
        // against size - offset avoids overflow. For example, size 8, offset 5 and byteCount 4
        // throws, since 3 < 4.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static final int sizeIfDefault(i_2 byteString, int value) {
        return value == DEFAULT_SENTINEL ? byteString.f() : value;
    }

    public static final String hexByte(byte value) {
        char[] chars = new char[2];
        char[] digits = a7.b_2.a;
        // The shift sign-extends negative bytes, so the mask keeps only the high nibble.
        chars[0] = digits[value >> 4 & 0xf];
        chars[1] = digits[value & 0xf];
        return new String(chars);
    }

    public static final boolean rangeEquals(byte[] a, int aOffset, int bOffset, byte[] b, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }
}
