// Stand-in for ZBar (cn.bertsir.zbar): which code types the scanner decodes.
package cn.bertsir.zbar.Qr;

public class Symbol {
    public static final int QRCODE = 64;
    public static int scanType = 0;
}
