package z6;

public final class Base64 {

    public static final byte[] STANDARD_MAP;

    static {
        i_2 empty = i_2.g;
        // Index i holds the i-th alphabet character, so 0 maps to 'A' and 63 to '/'.
        STANDARD_MAP = i_2.a_2.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").d_4;
        // The URL-safe alphabet is encoded but not kept.
        i_2.a_2.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
