package com.eldatec.nytestprep;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for MuPDF, the native PDF library that the viewer is named for, which can't run here:
 * it opens a PDF file and gives its text page by page, read by Apache PDFBox.
 */
public class MuPDFCore {
	private final String[] pages;

	public MuPDFCore(String path) throws IOException {
		try (PDDocument document = Loader.loadPDF(new File(path))) {
			PDFTextStripper stripper = new PDFTextStripper();
			pages = new String[document.getNumberOfPages()];
			for (int page = 0; page < pages.length; page++) {
				stripper.setStartPage(page + 1);
				stripper.setEndPage(page + 1);
				pages[page] = stripper.getText(document);
			}
		}
	}

	public int countPages() {
		return pages.length;
	}

	public String pageText(int page) {
		return pages[page];
	}
}
