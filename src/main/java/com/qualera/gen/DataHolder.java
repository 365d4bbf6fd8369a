package com.qualera.gen;

import app.challenge.MockExam;

public interface DataHolder {
    MockExam getData();

    void setIndex(int i);
    int getIndex();
}
