/*
 * Gives code the int ids that Resources.getString takes, for the how-to screen's texts and toasts
 * and for the publisher name used by OtherProductsClickListener.
 */
package valrarix._engine30;

/**
 * String resource ids as int constants; each value must match the id the packaged resources give
 * that name.
 */
public final class StringIds {
    public static final int howto_text1=0x7f0a0000;
    public static final int howto_text1_paid=0x7f0a0001;
    public static final int howto_setforme=0x7f0a0002;
    public static final int howto_toast1=0x7f0a0003;
    public static final int howto_toast2=0x7f0a0004;
    public static final int app_publisher=0x7f0a0005;
}
