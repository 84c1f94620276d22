/*
 * Writes small one-page PDFs with PDFBox into books storage and clicks the English Language Arts
 * row in MainActivity. It checks the intent that click starts and what MuPDFActivity shows behind
 * each button. The files exist before the click, so the row opens the viewer instead of starting a
 * download.
 */
package com.eldatec.nytestprep.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldatec.nytestprep.MuPDFActivity;
import com.eldatec.nytestprep.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * Writes every line on one page in 12-point Helvetica, starting at (50, 700), with a 16-point
	 * step between lines.
	 */
	private static void pdf(File file, String... lines) throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
				stream.beginText();
				stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				stream.setLeading(16);
				stream.newLineAtOffset(50, 700);
				for (String line : lines) {
					stream.showText(line);
					stream.newLine();
				}
				stream.endText();
			}
			document.save(file);
		}
	}

	@Test
	public void rowOpensTheViewerWhichShowsExamKeyAndReference() throws Exception {
		MainActivity activity = MainActivityTest.start();
		String dir = MainActivity.getBooksStoragePath(activity);
		File exam = new File(dir + "English Language Arts2019JuneExam.pdf");
		File key = new File(dir + "English Language Arts2019JuneKey0.pdf");
		// The reference file name matches the one the ELA row's own reference URL gives, as in
		// DownloadTest.
		File reference = new File(dir + "hsela62019-reading.pdf");
		pdf(exam, "Read the passage and answer question 1.");
		// The two key lines use different forms, and the viewer's Key button must turn them into
		// "1: 3" and "2: 4".
		pdf(key, "1 (3)", "2. 4");
		pdf(reference, "Reading guide");

		ListView list = activity.findViewById(R.id.listView1);
		// The button1 click starts the viewer. Getting the started intent next confirms that no
		// download ran.
		list.getAdapter().getView(4, null, list).findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(exam), intent.getData());
		// The exam travels as the intent's data URI. The key and reference travel as URI strings
		// under "Key" and "Refrence", the names MuPDFActivity reads.
		assertEquals(Uri.fromFile(key).toString(), intent.getStringExtra("Key"));
		assertEquals(Uri.fromFile(reference).toString(), intent.getStringExtra("Refrence"));
		assertEquals(0, intent.getIntExtra("attempts", -1));

		MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) viewer.findViewById(android.R.id.content);
		// The content view's only child is the LinearLayout built in onCreate. Its child 0 holds
		// the buttons, and child 1 is the ScrollView around the text.
		layout = (ViewGroup) layout.getChildAt(0);
		ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
		TextView text = (TextView) ((ScrollView) layout.getChildAt(1)).getChildAt(0);
		assertTrue(text.getText().toString().contains("Read the passage and answer question 1."));
		assertEquals("Key", ((Button) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		// The listing starts with questions 1 and 2, and the rest up to Answers.maxQuestion
		// follow.
		assertTrue(text.getText().toString().startsWith("1: 3\n2: 4\n"));
		assertEquals("Reference", ((Button) buttons.getChildAt(2)).getText().toString());
		buttons.getChildAt(2).performClick();
		assertTrue(text.getText().toString().contains("Reading guide"));
	}
}
