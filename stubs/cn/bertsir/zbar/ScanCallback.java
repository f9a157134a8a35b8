// Stand-in for ZBar (cn.bertsir.zbar): receives the text of a scanned code.
package cn.bertsir.zbar;

public interface ScanCallback {
    void onScanResult(String content);
}
