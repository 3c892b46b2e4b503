/*
 * Downloads the PDF named by the "url" extra into a cache file on a background thread, then draws
 * each page as a bitmap in a vertical list. A loading dialog covers the download and is dismissed
 * on the UI thread whatever the outcome. Only a complete download is rendered.
 */
package com.dalnetix.providerchina.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.utils.BasicHttp;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Shows the PDF at the "url" extra, page under page. The address may hold spaces and Chinese
 * characters: it is encoded before the download.
 */
public class PdfViewActivity extends BaseActivity {
    private LinearLayout mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        setupToolbar(R.drawable.back_arrow, "文档");
        mPages = findViewById(R.id.pdf_pages);
        // HttpUrl.parse returns null for an address it cannot read; the screen then shows a toast
        // and stops without downloading.
        final HttpUrl url = HttpUrl.parse(getIntent().getStringExtra("url"));
        if (url == null) {
            DialogUtils.showToast(this, "文档地址错误");
            return;
        }
        // The name never changes, so each document overwrites the one before it.
        final File file = new File(getCacheDir(), "document.pdf");
        showLoadingDialog();
        new Thread(() -> {
            boolean ok = false;
            try (okhttp3.Response response = BasicHttp.mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read reports the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    // Set only after the copy finishes, so a partial file from a failed read is
                    // never rendered.
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied to a final local so the UI-thread lambda can capture it.
            final boolean downloaded = ok;
            runOnUiThread(() -> {
                dismissLoadingDialog();
                if (downloaded) render(file);
                else DialogUtils.showToast(this, getString(R.string.no_internet));
            });
        }).start();
    }

    private void render(File file) {
        // PDFBox on Android needs its resources set up before the first load.
        PDFBoxResourceLoader.init(getApplicationContext());
        try (PDDocument document = PDDocument.load(file)) {
            PDFRenderer renderer = new PDFRenderer(document);
            float width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                // Scales each page to the screen width. For example, a 612-point page on a
                // 1080-pixel screen gets a scale of about 1.76, which gives a bitmap 1080 pixels
                // wide.
                float scale = width / document.getPage(i).getMediaBox().getWidth();
                ImageView view = new ImageView(this);
                // Keeps the page's aspect ratio while the view takes the full width.
                view.setAdjustViewBounds(true);
                view.setImageBitmap(renderer.renderImage(i, scale));
                mPages.addView(view);
            }
        } catch (Exception e) {
            // Any failure, even one partway through the pages, shows a toast; pages already added
            // stay on screen.
            DialogUtils.showToast(this, "文档无法打开");
        }
    }
}
