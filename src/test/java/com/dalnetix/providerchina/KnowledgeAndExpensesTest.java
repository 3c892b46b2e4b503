/*
 * Covers the car-brand knowledge screens, the PDF viewer and the extra-expense flow from a
 * driver's entry to the provider's list. Brand search and taps lead from SelectCarActivity to
 * DocumentListActivity and then to a PdfViewActivity intent carrying the file's url. The PDF test
 * builds a two-page document with PdfBox and serves it from a local JDK HttpServer. The expense
 * test hands intents and results between ExtraExpenseActivity and AddExtraExpenses by hand, since
 * Robolectric does not pass one activity's result to another.
 */
package com.dalnetix.providerchina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalnetix.providerchina.ui.activity.PdfViewActivity;
import com.dalnetix.providerchina.ui.activity.extra_expenses.AddExtraExpenses;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpenseActivity;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpensesItem;
import com.dalnetix.providerchina.ui.activity.knowledgebase.DocumentListActivity;
import com.dalnetix.providerchina.ui.activity.knowledgebase.SelectCarActivity;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KnowledgeAndExpensesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void brandsSearchDocumentsAndPdf() {
        Activity brands = start(SelectCarActivity.class);
        ListView results = brands.findViewById(R.id.l_city_list);
        // Search works on Latin letters: "byd" leaves one row, "wl" puts the brand checked below
        // first, and "XQ" hides the result list altogether.
        type(brands, R.id.e_search_condition, "byd");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        type(brands, R.id.e_search_condition, "wl");
        assertEquals("蔚来汽车", ((java.util.Map<?, ?>) results.getAdapter().getItem(0)).get("cityName"));
        type(brands, R.id.e_search_condition, "XQ");
        assertEquals(View.GONE, results.getVisibility());

        tapRow(brands.findViewById(R.id.indexable_listview), 1);
        Activity documents = next(brands);
        assertEquals(DocumentListActivity.class, documents.getClass());
        // The tapped brand's Chinese name reaches DocumentListActivity as the "name" extra.
        assertEquals("比亚迪", documents.getIntent().getStringExtra("name"));
        tapRow(documents.findViewById(R.id.file_list), 1);
        Intent pdf = shadowOf(documents).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The document url is passed on as stored, spaces and Chinese characters included;
        // encoding happens only when the viewer downloads it.
        assertEquals("https://files.example/apk/NT/BYD/BYD汽车产业介绍 (1).pdf", pdf.getStringExtra("url"));
    }

    @Test
    public void pdfIsDownloadedAndItsPagesShown() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Each page gets a filled rectangle so it has drawn content for the viewer to
                    // render.
                    content.addRect(50, 50, 200, 100);
                    content.fill();
                }
            }
            document.save(bytes);
        }
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back below to build the url; 5 is the
        // connection backlog.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        files.createContext("/", exchange -> {
            // The raw path is kept so the test can see how the viewer encoded the url on the wire.
            asked.set(exchange.getRequestURI().getRawPath());
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/apk/NT/BYD/BYD汽车产业介绍 (1).pdf";
            Activity viewer = start(PdfViewActivity.class, new Intent(app, PdfViewActivity.class).putExtra("url", url));
            LinearLayout pages = viewer.findViewById(R.id.pdf_pages);
            // The viewer adds one child view per rendered page, so two children means both pages
            // were shown.
            waitFor("pages", () -> pages.getChildCount() == 2);
            // The viewer percent-encodes the Chinese characters as UTF-8 and the space as %20,
            // while slashes and parentheses are sent as they are.
            assertEquals("/apk/NT/BYD/BYD%E6%B1%BD%E8%BD%A6%E4%BA%A7%E4%B8%9A%E4%BB%8B%E7%BB%8D%20(1).pdf", asked.get());
        } finally {
            // A delay of 0 stops the server at once, even if an exchange is still open.
            files.stop(0);
        }
    }

    @Test
    public void driverAddsAnExpenseTheProviderSeesIt() throws Exception {
        // S3 is needed because saving the expense uploads its photo.
        startS3();
        signedInAs(false, "7");
        PrefUtils.setSharedPrefStringData(app, "case_history_id", "503");
        Activity expenses = start(ExtraExpenseActivity.class);
        ListView list = expenses.findViewById(R.id.list_view);
        AtomicReference<Intent> started = new AtomicReference<>();
        // The add button is pressed again on each check until its intent carries fee types that
        // include "停车费"; each check takes the started intent off the queue.
        waitFor("fee types", () -> {
            click(expenses, R.id.btn_add);
            started.set(shadowOf(expenses).getNextStartedActivity());
            return started.get().getStringExtra("data").contains("停车费");
        });
        Intent addIntent = started.get();
        assertEquals(AddExtraExpenses.class.getName(), addIntent.getComponent().getClassName());
        // AddExtraExpenses is started with the intent the list screen built, so it has the fee
        // types in its "data" extra.
        Activity add = start(AddExtraExpenses.class, addIntent);
        click(add, R.id.btn_save);
        // Saving checks the amount first and the photo second, so each toast appears only once the
        // earlier field is filled.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ed_amount, "35");
        click(add, R.id.btn_save);
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        click(add, R.id.img_select_pic);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(add).getNextStartedActivity();
        Files.copy(Paths.get("src/main/res/drawable/add_image.png"), new File(com.dalnetix.providerchina.utils.Constants.mCamRequestedUri.getPath()).toPath());
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        android.widget.Spinner types = add.findViewById(R.id.sp_car);
        // Picking position 1 through the listener chooses the fee type shown as "停车费" in the list
        // row below.
        types.getOnItemSelectedListener().onItemSelected(types, null, 1, 1);
        click(add, R.id.btn_save);
        // A valid save finishes with result code 2; the list screen only takes the new row when
        // that code and the result intent reach it.
        assertEquals(2, shadowOf(add).getResultCode());
        shadowOf(expenses).receiveResult(addIntent, 2, shadowOf(add).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("停车费", ((android.widget.TextView) row.findViewById(R.id.txt_type)).getText().toString());

        // The list screen sends the new expense to the server for case 503, which the provider
        // then loads.
        waitFor("submitted", () -> server.cases.get("503").getJSONArray("expenses").size() == 1);
        signedInAs(true, "1");
        // isFromHomeActivity opens the same screen in the provider's view of the case's expenses.
        Activity provider = start(ExtraExpenseActivity.class, new Intent(app, ExtraExpenseActivity.class).putExtra("isFromHomeActivity", true));
        ListView seen = provider.findViewById(R.id.list_view);
        waitFor("provider's list", () -> seen.getAdapter().getCount() == 1);
        ExtraExpensesItem item = (ExtraExpensesItem) seen.getAdapter().getItem(0);
        assertEquals("停车费 35", item.typeCN + " " + item.amount);
        // The expense keeps its photo as an S3 URL, so the provider sees the uploaded image.
        assertTrue(item.imgUrl, inS3(item.imgUrl));
    }
}
