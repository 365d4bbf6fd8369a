/*
 * Callback receiving the ActionResult of an action.
 */
package com.qualera.gen;

import app.activation.ActionResult;

public interface ResultListener {
    void onResult(ActionResult result);
}
