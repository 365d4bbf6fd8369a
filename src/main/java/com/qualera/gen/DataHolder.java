/*
 * Interface that exposes a mock exam and tracks which round is currently open.
 */
package com.qualera.gen;

import app.challenge.MockExam;

public interface DataHolder {
    MockExam getMockExam();

    void openRound(int round);
    int getRound();
}
