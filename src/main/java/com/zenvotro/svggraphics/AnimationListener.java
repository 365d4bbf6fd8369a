/*
 * Callbacks for an animation's lifecycle: start, progress as current and total, end, and reset.
 */
package com.zenvotro.svggraphics;

// ============================================================
// Animation listener
// ============================================================
public interface AnimationListener {
	void onStart();
	void onProgress(int currentFrame, int totalFrames);
	void onEnd();
	void onReset();
}
