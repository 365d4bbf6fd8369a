/*
 * Callback for when a school catalog or a dictionary has finished loading.
 */
package com.qualera.gen;

import app.career.SchoolCatalog;
import app.exam.Dictionary;

public interface ItemListener {
    void onSchoolCatalogLoaded(SchoolCatalog item);

    void onDictionaryLoaded(Dictionary item);
}
