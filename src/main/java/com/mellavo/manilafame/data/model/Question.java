package com.mellavo.manilafame.data.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A question asked under "questions": the question, who asked it and its topic.
 */
@IgnoreExtraProperties
public class Question {

    private static final String KEY_NODE = "questions";

    public String question;
    public String askedBy;
    public String topic;

    public static String getNODE() {
        return KEY_NODE;
    }
}
