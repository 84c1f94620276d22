/*
 * Builds a viewer screen in code, with a row of buttons above a scrolling text view, and fills it
 * with text that MuPDFCore pulls out of PDF files. The exam file comes from the intent's data URI.
 * The answer key and the optional reference come from string extras that hold URIs. Every file is
 * read once in onCreate, and each button only swaps that stored text into the one shared text
 * view.
 */
package com.eldatec.nytestprep;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows a downloaded exam's text; its buttons switch to the answer key and, when one was passed,
 * to the reference.
 */
public class MuPDFActivity extends Activity {
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		layout.addView(buttons);
		ScrollView scroll = new ScrollView(this);
		text = new TextView(this);
		scroll.addView(text);
		layout.addView(scroll);
		setContentView(layout);

		// The exam text is read first because it serves both the "Exam" button and the first
		// display at the end of onCreate.
		final String exam = readText(getIntent().getData());
		final Bundle extras = getIntent().getExtras();
		addButton(buttons, "Exam", exam);
		// The intent must carry extras with a "Key" URI string. The key PDF's text is turned into
		// a question-by-question listing by answerKey.
		addButton(buttons, "Key", answerKey(readText(Uri.parse(extras.getString("Key")))));
		// The extra name is spelled "Refrence", and senders must use that spelling. When the extra
		// is present, the buttons are Exam, Key and Reference at child indexes 0, 1 and 2.
		if (extras.getString("Refrence") != null)
			addButton(buttons, "Reference", readText(Uri.parse(extras.getString("Refrence"))));
		text.setText(exam);
	}

	private void addButton(LinearLayout buttons, String label, final String shown) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener captures its own text, and every button writes into the same
				// field.
				text.setText(shown);
			}
		});
		buttons.addView(button);
	}

	/**
	 * Each question from 1 to Answers.maxQuestion with its answer, read from the key's lines.
	 */
	private static String answerKey(String keyText) {
		// Splitting on LF or CRLF hands Answers one key line per element, and Answers fills its
		// map from question number to answer.
		Answers answers = new Answers(Arrays.asList(keyText.split("\\r?\\n")));
		StringBuilder shown = new StringBuilder();
		for (int q = 1; q <= Answers.maxQuestion; q++) {
			Integer answer = answers.answers.get(q);
			// A question with no entry in the map prints with nothing after the colon, for example
			// "7: ".
			shown.append(q).append(": ").append(answer == null ? "" : answer).append('\n');
		}
		return shown.toString();
	}

	private static String readText(Uri file) {
		StringBuilder pages = new StringBuilder();
		try {
			MuPDFCore core = new MuPDFCore(file.getPath());
			for (int page = 0; page < core.countPages(); page++)
				pages.append(core.pageText(page));
		} catch (Exception e) {
			// On any failure the exception's text is appended after the pages already read, so the
			// viewer shows the error instead of the file.
			pages.append(e.toString());
		}
		return pages.toString();
	}
}
