package prilalio.common.activity;

import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.common.R;

/**
 * Scans a QR code, or a bar code when "isBarcode" is set, with the device camera, and returns the
 * decoded text as "scan_code". The camera and its decoder are the device's part: they hand what
 * they read to {@link #handleDecode(String)}.
 */
@Route(path = "/scan/code")
public class QRCodeScanActivity extends SwipeBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_qrcode_scan;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        // Without "isBarcode" the scanner is titled for QR codes.
        setTitle(getIntent().getBooleanExtra("isBarcode", false) ? "扫描条形码" : "扫描二维码");
    }

    /**
     * A code was read: it goes back to the caller and the scanner closes.
     */
    public void handleDecode(String code) {
        // The result reuses the launching intent, so the caller gets back the extras it sent along
        // with "scan_code".
        setResult(RESULT_OK, getIntent().putExtra("scan_code", code));
        finish();
    }
}
