package com.zenvotro.svggraphics;

import java.util.HashMap;

// Elements of one document by id, plus the root and the last <style> element.
public class ElementRegistry extends HashMap<String, SvgElement> {

    public SvgElement currentNode = null;

    public SvgElement lastNode = null;

    public void putElement(String id, SvgElement element) {
        // A repeated id replaces the earlier element.
        put(id, element);
    }

    public void removeElement(String id) {
        remove(id);
    }

    /**
     * Null for an unknown id.
     */
    public SvgElement getElementById(String id) {
        return get(id);
    }
}
