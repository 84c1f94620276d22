/*
 * Checks how Answers turns answer-key lines in several written forms into its map from question
 * number to answer.
 */
package com.eldatec.nytestprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class AnswersTest {

	@Test
	public void readsEachLineFormKeepsTheFirstAnswerAndIgnoresFiveOrMore() {
		// The asserts show that three forms are accepted, that question 16 keeps its first answer
		// 4, and that 17 with answer 6 is dropped. Exactly six questions come out.
		Answers answers = new Answers(Arrays.asList("12 (3)", "13. 2", "14 .1", "x'19153MC01", "16 (4)", "16 (1)", "17 (6)", "x'012341MC01", "20123MC01"));
		assertEquals(3, (int) answers.answers.get(12));
		assertEquals(2, (int) answers.answers.get(13));
		assertEquals(1, (int) answers.answers.get(14));
		assertEquals(3, (int) answers.answers.get(15));
		assertEquals(4, (int) answers.answers.get(16));
		assertFalse(answers.answers.containsKey(17));
		assertEquals(4, (int) answers.answers.get(23));
		assertEquals(6, answers.answers.size());
	}
}
