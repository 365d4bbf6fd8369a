/*
 * Drives a set of SvgAnimation objects from one main-thread timer. Each tick advances a shared
 * elapsed time by a fixed interval and gives every animation its own offset from the moment it was
 * added. Animations are added before or during a run, and start() prepares them and posts the
 * first tick. Ticks repost themselves until elapsed reaches the longest end time, and stop()
 * resets everything and empties the set. The listener hears start, progress, end and reset for the
 * run as a whole.
 */
package com.zenvotro.svggraphics;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

// ============================================================
// AnimationScheduler
// ============================================================
public class AnimationScheduler {

	/**
	 * Floor for the run length until start() recomputes it from the animations.
	 */
	private static int DEFAULT_DURATION = 400;

	// true while no tick is scheduled
	private boolean running = true;
	/**
	 * Milliseconds between ticks; it is also the step by which elapsed grows and the step each
	 * added animation is told to use.
	 */
	private int frameInterval = 50;

	private int elapsed = 0;
	private int frameCount = 0;
	private int totalDuration = 400;

	/**
	 * Bound to the main looper, so ticks and every animation frame run on the UI thread.
	 */
	private Handler handler;
	private Runnable tickTask;

	private AnimationListener listener = null;
	/**
	 * Maps each animation to the elapsed time at which it was added; insertion order fixes the
	 * order in which frames are applied.
	 */
	private Map<SvgAnimation, Integer> animations;

	public AnimationScheduler(AnimationListener listener){
		this.listener = listener;
		this.animations = new LinkedHashMap<>();
		this.handler = new Handler(Looper.getMainLooper());
		totalDuration = DEFAULT_DURATION;
	}

	private void tick(){

		frameCount++;
		elapsed += frameInterval;

		// Iterates a copy so finished animations can be removed from the live map inside the loop.
		for(SvgAnimation anim : new LinkedHashMap<>(this.animations).keySet()) {
			// An animation added at elapsed 100 gets delta 50 on the tick that reaches 150. One
			// added at the current elapsed waits a tick, since a delta of 0 is skipped.
			int delta = elapsed - this.animations.get(anim);
			if(delta > 0) {
				anim.applyFrame(delta);
				if(anim.isFinished()) this.animations.remove(anim);
			}
		}
		if(listener != null) listener.onProgress(elapsed, totalDuration);

		// With interval 50 and total 400 this is the eighth tick; marking the scheduler idle stops
		// further reposting.
		if(elapsed >= totalDuration){
			if(listener != null) listener.onEnd();
			this.running = true;
		}
		else scheduleTick();
	}

	/**
	 * A fresh Runnable is kept in tickTask so stop() can cancel the one still pending; nothing is
	 * posted while idle.
	 */
	private void scheduleTick(){
		if(running) return;
		tickTask = new Runnable(){
			@Override
			public void run(){ tick(); }
		};
		handler.postDelayed(tickTask, frameInterval);
	}

	/**
	 * Duplicates are ignored. The offset is the current elapsed, so adding a 400 ms animation at
	 * elapsed 200 stretches the run to at least 600.
	 */
	public AnimationScheduler add(SvgAnimation animation){
		if(!this.animations.containsKey(animation)){
			animation.setInterval(frameInterval);
			this.animations.put(animation, elapsed);
			this.totalDuration = Math.max(totalDuration, animation.getDuration() + elapsed);
			// During a run start() will not prepare it again, so it is prepared here.
			if(!running) {
				animation.prepare();
			}
		}
		return this;
	}

	public void start(){

		// A second start() while running does nothing.
		if(!running) return;

		// Every offset is reset to 0 below, so the run length becomes the longest animation
		// duration.
		this.totalDuration = 0;
		this.elapsed = 0;
		this.running = false;

		for(Map.Entry<SvgAnimation, Integer> entry : this.animations.entrySet()){
			SvgAnimation anim = entry.getKey();
			entry.setValue(0);
			this.totalDuration = Math.max(this.totalDuration, anim.getDuration());
			anim.prepare();
		}
		if(listener != null) listener.onStart();
		// The first tick fires one interval after start.
		scheduleTick();
	}

	/**
	 * Animations are reset and the set is emptied, so they must be added again before the next
	 * start; any pending tick is removed.
	 */
	public void stop(){

		this.running = true;

		for(SvgAnimation anim : this.animations.keySet()){
			anim.reset();
		}
		if(listener != null) listener.onReset();

		this.animations.clear();
		if(tickTask != null){
			handler.removeCallbacks(tickTask);
			tickTask = null;
		}
	}
}
