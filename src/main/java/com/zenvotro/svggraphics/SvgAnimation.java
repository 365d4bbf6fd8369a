/*
 * Animates one SVG element by applying scale and rotation tweens, plus a translation slot, to its
 * transform. Setters build the tweens and stretch the duration. prepare() captures the element's
 * clipped bounds, its own transform and its parent's world transform, and precomputes easing
 * frames at the interval set by setInterval(). Each applyFrame() builds a frame matrix from the
 * tweens and rewrites the element's local transform so the frame acts in world space. It then
 * updates the computed world transform and marks the animation finished once the duration is
 * reached. The scheduler passes the milliseconds since the animation was added, so every frame
 * number here is in milliseconds.
 */
package com.zenvotro.svggraphics;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import tween.easing.core.Easing;

// ============================================================
// SvgAnimation
// ============================================================
public class SvgAnimation {

	/**
	 * Floor for duration: the setters only ever raise duration above this.
	 */
	private static int DEFAULT_DURATION = 400;

	private int duration = DEFAULT_DURATION;
	private int interval = 50;

	/**
	 * True before prepare() and again after the duration is reached or reset() runs; the scheduler
	 * drops the animation when it reads true after a frame.
	 */
	private boolean finished = true;

	private SvgElement 			element;
	private AnimationListener 	listener = null;

	// Transform tweens
	private TransformTween 	translation	= null;
	private ScaleTween 		scale 		= null;
	private RotateTween 	rotation 	= null;

	// Riferimenti a matrici temporanee
	private Matrix baseMatrix;
	/**
	 * Captured by prepare(): the parent's world transform and its inverse, used to wrap every
	 * frame matrix.
	 */
	private Matrix parentMatrix;
	private Matrix inverseParent;
	/**
	 * Optional rotation center; when null, rotation turns about the center of the current bounds.
	 */
	private PointF pivot;

	// Bounds della sola figura
	private RectF bounds;


	// ========================================================
	// Constructor
	// ========================================================
	public SvgAnimation(SvgElement svgEl, AnimationListener listener){
		this.pivot 		= null;
		this.translation 	= null;
		this.scale 		= null;
		this.rotation 		= null;
		this.element 	= svgEl;
		this.listener 	= listener;
		this.duration 	= DEFAULT_DURATION;
	}

	// ========================================================
	// Completamento animazione
	// ========================================================
	private void finish(){
		if(this.listener != null) listener.onEnd();
		this.finished = true;
	}

	// ========================================================
	// Getters
	// ========================================================
	public int getDuration(){ return this.duration; }

	public boolean hasNoTweens(){
		return !this.hasTranslation() && !this.hasScale() && !this.hasRotation();
	}

	public boolean hasRotation(){
		return this.rotation != null;
	}

	public boolean hasScale(){
		return this.scale != null;
	}

	public boolean hasTranslation(){
		return this.translation != null;
	}

	public boolean isFinished(){
		return this.finished;
	}

	// ========================================================
	// Applicazione di un frame dell'animazione
	// ========================================================
	public void applyFrame(int elapsed){

		// Only frames past the duration after finishing are skipped, so the first frame at or
		// beyond the duration still applies and finishes. prepare() must have captured bounds and
		// matrices first.
		if(elapsed > this.duration && this.finished) return;

		Matrix frame_transform = new Matrix();

		// Scaling is anchored at the top-left corner of the captured bounds.
		PointF  pivotPoint	= new PointF(this.bounds.left, this.bounds.top);
		RectF 	temp_bounds 	= new RectF(this.bounds);

		// Scala
		if(this.hasScale() && this.scale.isStarted(elapsed)){
			PointF scaleVal = this.scale.applyScale(frame_transform, elapsed, new PointF(pivotPoint.x, pivotPoint.y));
			// Tracks the scaled bounds with the top-left corner fixed: bounds 0,0,100,50 at scale
			// 2,1 become 0,0,200,50.
			temp_bounds = new RectF(
				temp_bounds.left,
				temp_bounds.top,
				temp_bounds.left + (temp_bounds.width() * scaleVal.x),
				temp_bounds.top + (temp_bounds.height() * scaleVal.y)
			);
		}

		// Traslazione
		if(this.hasTranslation() && this.translation.isStarted(elapsed)){
			PointF transVal	= this.translation.applyToMatrix(frame_transform, elapsed);
			// Shifts pivot and bounds by the offset so a later rotation centers on the moved
			// shape.
			pivotPoint 		= new PointF(pivotPoint.x + transVal.x, pivotPoint.y + transVal.y);
			temp_bounds 		= new RectF(
				temp_bounds.left + transVal.x,
				temp_bounds.top + transVal.y,
				temp_bounds.right + transVal.x,
				temp_bounds.bottom + transVal.y
			);
		}

		// Rotazione
		if(this.hasRotation() && this.rotation.isStarted(elapsed)){
			// All three steps post-concatenate, so the frame applies scale, then translation, then
			// rotation. With bounds 0,0,200,50 and no pivot, rotation turns about 100,25.
			this.rotation.applyRotation(
				frame_transform,
				elapsed,
				(this.pivot != null) ? this.pivot : new PointF(temp_bounds.centerX(), temp_bounds.centerY())
			);
		}

		// Compensa l'eventuale trasformazione del genitore:
		// matrixWorld = parent * matrixLocal
		// => matrixLocal = parentInverse * matrixWorld * parent
		Matrix counterParent = new Matrix(this.inverseParent);
		// Android preConcat sets M to M x other, so counterParent ends as parentInverse x frame x
		// parent.
		counterParent.preConcat(frame_transform);
		counterParent.preConcat(this.parentMatrix);

		Matrix effectiveMatrix = new Matrix(this.baseMatrix);
		// postConcat yields counterParent x base. The world transform, parent times that, then
		// equals frame x parent x base, so the frame acts on the element's original world
		// placement.
		effectiveMatrix.postConcat(counterParent);

		// Salva matrice locale aggiornata
		this.element.style.transform = effectiveMatrix;

		// Aggiorna computedStyle mantenendo propagazione gerarchica
		Matrix finalWorldTransform = new Matrix(this.parentMatrix);
		finalWorldTransform.preConcat(effectiveMatrix);
		this.element.computedStyle.transform = finalWorldTransform;

		// Notifica al listener
		if(this.listener != null){
			// Progress is reported as milliseconds since the animation was added, measured against
			// its own duration.
			this.listener.onProgress(elapsed, this.duration);
		}

		if(elapsed >= this.duration){
			finish();
		}
	}

	// ========================================================
	// Preparazione - prima della partenza dell'animazione
	// ========================================================
	public void prepare(){

		// With no tweens and no listener nothing is captured and the finished flag keeps its
		// value.
		if(this.hasNoTweens() && this.listener == null) return;

		// Cleared first so the scheduler keeps the animation until its duration is reached.
		this.finished = false;

		// Cattura bounds della figura
		this.bounds = this.element.getClippedBounds();
		// Every frame starts again from this base, so frame effects do not accumulate across
		// ticks.
		this.baseMatrix = this.element.style.getTransform();

		// Cattura e inverti la matrice del genitore una volta per tutte.
		this.inverseParent = new Matrix();
		this.parentMatrix = this.element.hasParent() ?
			this.element.parent.computedStyle.getTransform() :
			new Matrix();

		// Android's invert leaves inverseParent as identity when the parent matrix cannot be
		// inverted.
		this.parentMatrix.invert(this.inverseParent);

		// Genera i fotogrammi chiave per ogni tween
		if(this.translation != null) 	this.translation.applyStep(this.interval);
		if(this.scale 	 != null) 	this.scale.applyStep(this.interval);
		if(this.rotation != null) 	this.rotation.applyStep(this.interval);

		if(this.listener != null) listener.onStart();
	}

	// ========================================================
	// Rotazione
	// ========================================================

	public SvgAnimation setRotation(float toAngle, int startFrame, int animDuration, PointF pivotPoint, Easing interpolator){
		// The start angle is always 0. With the 400 ms floor, start 100 and length 500 give
		// duration 600, while start 0 and length 200 leave it at 400.
		this.pivot = pivotPoint;
		this.rotation = new RotateTween(startFrame, animDuration, interpolator, 0, toAngle);
		this.duration = Math.max(this.duration, this.rotation.endFrame);
		return this;
	}

	// ========================================================
	// Scala
	// ========================================================

	public SvgAnimation setScale(float to_scale_x, float to_scale_y, int startFrame, int animDuration, Easing interpolator){
		// Scale always starts from identity 1,1.
		PointF toScale = new PointF(to_scale_x, to_scale_y);
		PointF fromScale = new PointF(1.0f, 1.0f);
		this.scale = new ScaleTween(startFrame, animDuration, interpolator, fromScale, toScale);
		this.duration = Math.max(this.duration, this.scale.endFrame);
		return this;
	}

	// ========================================================
	// Reset
	// ========================================================
	public void reset(){

		// Only flags and notifies; the element keeps the last transform applied to it.
		this.finished = true;

		if(this.listener != null) listener.onReset();
	}

	/**
	 * Called by the scheduler's add(); prepare() reads it when generating easing frames.
	 */
	public SvgAnimation setInterval(int intervalMs){
		this.interval = intervalMs;
		return this;
	}

	// ========================================================
	// Tweens classes
	// ========================================================

	private static class RotateTween extends Tween {

		private float fromAngle;
		private float toAngle;

		public RotateTween(int startFrame, int duration, Easing interpolator, float fromAngle, float toAngle){
			super(startFrame, duration, interpolator);
			this.fromAngle = fromAngle;
			this.toAngle = toAngle;
		}

		/**
		 * Before its start it returns 0; afterwards it blends by eased progress, so 0 to 90 at
		 * progress 0.5 gives 45.
		 */
		public float angleAt(int frame_number){
			if(frame_number < this.startFrame) return 0.0f;
			float p = this.progressAt(frame_number);
			return this.fromAngle * (1.0f - p) + (this.toAngle * p);
		}

		public float applyRotation(Matrix canvas_matrix, int frame_number, PointF origin){
			float angle = this.angleAt(frame_number);
			canvas_matrix.postRotate(angle, origin.x, origin.y);
			return angle;
		}
	}

	private static class ScaleTween extends Tween {

		private PointF fromScale;
		private PointF toScale;

		public ScaleTween(int startFrame, int duration, Easing interpolator, PointF fromScale, PointF toScale){
			super(startFrame, duration, interpolator);
			this.fromScale = fromScale;
			this.toScale = toScale;
		}

		public PointF scaleAt(int frame_number){
			// Before its start it returns 1,1, so the scale step leaves the matrix unchanged.
			if(frame_number < this.startFrame) return new PointF(1.0f, 1.0f);
			float p = this.progressAt(frame_number);
			float inv_p = 1.0f - p;
			return new PointF(
				(this.fromScale.x * inv_p) + (this.toScale.x * p),
				(this.fromScale.y * inv_p) + (this.toScale.y * p)
			);
		}

		public PointF applyScale(Matrix canvas_matrix, int frame_number, PointF pivot){
			PointF scale = this.scaleAt(frame_number);
			canvas_matrix.postScale(scale.x, scale.y, pivot.x, pivot.y);
			return scale;
		}
	}

	/**
	 * Translation slot: subclasses write an offset into the matrix and return it; it is built with
	 * start 0, length 0 and no easing.
	 */
	private static abstract class TransformTween extends Tween {

		protected TransformTween(){
			super(0, 0, null);
		}

		public abstract PointF applyToMatrix(Matrix canvas_matrix, int frame_number);
	}

	private static abstract class Tween {

		public int 			startFrame;
		public int 			endFrame;
		public int 			duration;
		public Easing 	interpolator;

		/**
		 * The end frame is start plus length, for example 100 + 500 = 600 ms.
		 */
		public Tween(int startFrame, int duration, Easing interpolator){
			this.startFrame = startFrame;
			this.duration = duration;
			this.interpolator = interpolator;
			this.endFrame = startFrame + duration;
		}

		public boolean isStarted(int frame_number){ return frame_number >= this.startFrame; }
		/**
		 * Eased progress comes from the easing at the time elapsed since this tween's own start.
		 */
		public float progressAt(int frame_number){
			return this.interpolator.valueAt(frame_number - this.startFrame);
		}

		public void applyStep(int frame_duration){
			// Passes the easing the tween length, the step, and the easing's own from and to
			// values so it can precompute its frames.
			this.interpolator.generateFrames(this.duration, frame_duration, this.interpolator.getFrom(), this.interpolator.getTo());
		}
	}
}
