/*
 * Parses answer-key text lines into a map from question number to answer number, where only
 * answers below 5 are kept. Each line is tried against three formats in turn: numbered
 * question/answer pairs using dots or parentheses, and a quoted digit code ending just before
 * "MC", with or without one extra digit after the answer. For each question the first accepted
 * answer wins, and the highest question number stored is kept in maxQuestion. All parsing happens
 * once, from the constructor.
 */
package com.eldatec.nytestprep;

import java.util.HashMap;
import java.util.List;

public class Answers {
    List<String> myLines;

    HashMap<Integer, Integer> answers;

    static List sortedAnswers;

    /**
     * Static, so every instance shares it, and parsing only ever raises it.
     */
    static int maxQuestion;

    Answers(List<String> lines) {
        myLines = lines;
        answers = new HashMap<>();
        parseFileAnswers(myLines);
    }

    private void parseFileAnswers(List<String> myLines) {
        // Starts from an empty map, so only answers from these lines are kept.
        answers = new HashMap<>();

        for (String line: myLines) {
            String tmpLine = line;
            // Turns parentheses into dot separators. For example, "5 (2)" becomes "5 .2 .", which
            // then matches the first format.
            tmpLine = tmpLine.replaceAll(" [(]", " .");
            tmpLine = tmpLine.replaceAll("[(]", "");
            tmpLine = tmpLine.replaceAll("[)]", " .");
            // Lines like "12. 3" or "12 .3": alternating question and answer numbers
            if (tmpLine.matches("^\\d+\\s\\.(.*)|^\\d+\\.(.*)")) {
                tmpLine = tmpLine.replaceAll(" ", "");
                // For example, "5.2." splits into ["5","2"], which stores question 5 with answer
                // 2.
                String[] tmpLines = tmpLine.split("\\.");
                int tmpKeyQ = 0;
                for (int i = 0; i < tmpLines.length; i++) {
                    tmpLines[i] = tmpLines[i].replaceAll(" |[a-w]|[A-Z]|\\.", "");
                    // Tokens that fail to parse, such as empty ones, throw and are skipped by the
                    // catch below without changing the pending question.
                    try {
                        if (tmpKeyQ == 0) {
                            tmpKeyQ = Integer.parseInt(tmpLines[i]);
                        } else {
                            int keyA = Integer.parseInt(tmpLines[i]);

                            // An answer of 5 or more, or a question that already has an answer, is
                            // not stored, and the question stays pending, so the next token is
                            // tried as its answer.
                            if (!answers.containsKey(tmpKeyQ) && keyA < 5) {
                                answers.put(tmpKeyQ, keyA);
                                if (tmpKeyQ > maxQuestion)
                                    maxQuestion = tmpKeyQ;
                                // Zero means "expecting a question", so a question numbered 0 can
                                // never be stored.
                                tmpKeyQ = 0;
                            }
                        }
                    } catch (Exception e) {
                        // continue
                    }
                }
            } else if (tmpLine.matches("(.*)[0-9][0-9][0-9][1-4][0-9]MC[0-9][0-9](.*)")) {
                // Quoted code before "MC": question number from index 2, answer in the digit before
                // the last
                String substr = tmpLine.split("MC")[0];
                // Element 1 is the text after the first apostrophe, and the next check skips lines
                // that have none.
                String[] ANSListStr = substr.split("'");
                if (ANSListStr.length < 2) continue;
                // For a quoted code like '012341', the answer is 4 and the question is "23", taken
                // from index 2 up to the answer digit.
                String ansStr = ANSListStr[1].substring(ANSListStr[1].length() - 2, ANSListStr[1].length() - 1);
                int keyAns = Integer.parseInt(ansStr);
                String qstStr = ANSListStr[1].substring(2, ANSListStr[1].length() - 2);
                int keyQst = Integer.parseInt(qstStr);
                if (!answers.containsKey(keyQst) && keyAns < 5) {
                    answers.put(keyQst, keyAns);
                    if (keyQst > maxQuestion)
                        maxQuestion = keyQst;
                }
            } else if (tmpLine.matches("(.*)[0-9][0-9][0-9][1-4]MC[0-9][0-9](.*)")) {
                // In this format the answer is the last digit before "MC". For example, '01234'
                // gives question 23 and answer 4.
                String substr = tmpLine.split("MC")[0];
                String[] ANSListStr = substr.split("'");
                if (ANSListStr.length < 2) continue;
                String ansStr = ANSListStr[1].substring(ANSListStr[1].length() - 1);
                int keyAns = Integer.parseInt(ansStr);
                String qstStr = ANSListStr[1].substring(2, ANSListStr[1].length() - 1);
                int keyQst = Integer.parseInt(qstStr);
                if (!answers.containsKey(keyQst) && keyAns < 5) {
                    answers.put(keyQst, keyAns);
                    if (keyQst > maxQuestion)
                        maxQuestion = keyQst;
                }
            }
        }
    }
}
