package com.qualera.gen;

import app.career.SchoolCatalog;
import app.exam.Dictionary;

public interface ItemListener {
    void onSelected(SchoolCatalog item);

    void onChanged(Dictionary item);
}
