/*
 * Callback delivering a tagged list of strings once it has loaded.
 */
package com.qualera.gen;

import java.util.List;

public interface ListListener {
    void onLoaded(String tag, List<String> list);
}
