/*
 * Holds one multiple-choice question in final fields set only by the constructor; the three
 * wrong-answer getters read fixed slots of one array.
 */
package com.zalnotor.db;

/**
 * One quiz question: the word asked, its right answer and three wrong ones.
 */
public class McqData {

    private final String serial;
    private final String question;
    private final String answer;
    /**
     * The caller's array is kept, not copied, and must have at least three entries:
     * getWrongAnswer1 to 3 read indexes 0, 1 and 2, so a shorter array throws in those getters
     * rather than in the constructor.
     */
    private final String[] wrongAnswers;
    private final boolean inStudyPlan;

    public McqData(String serial, String question, String answer, String[] wrongAnswers, boolean inStudyPlan) {
        this.serial = serial;
        this.question = question;
        this.answer = answer;
        this.wrongAnswers = wrongAnswers;
        this.inStudyPlan = inStudyPlan;
    }

    public String getSerial() {
        return serial;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getWrongAnswer1() {
        return wrongAnswers[0];
    }

    public String getWrongAnswer2() {
        return wrongAnswers[1];
    }

    public String getWrongAnswer3() {
        return wrongAnswers[2];
    }

    public boolean isInStudyPlan() {
        return inStudyPlan;
    }
}
