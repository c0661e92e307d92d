/*
 * Draws a circular on/off button. A tap that ends inside the view starts a worker thread that
 * raises progress by iteratorSpeed every 100 ms until it reaches 100. Meanwhile onDraw sweeps a
 * contrasting arc clockwise from the top in proportion to that progress. Progress then returns to
 * 0, the state flips and the registered listener is told. Colours and the centre bitmap follow the
 * current state, and a pressed highlight is shown between the down and up events.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.ixlerel.rel.scrmd.tr.R;
import de.ixlerel.rel.scrmd.tr.listeners.CircleToggleListener;

public class CircleToggle extends View {

    public enum ViewState {
        ON, OFF
    }

    /**
     * Progress value that counts as a full ring; the sweep angle is progress * 360 / 100.
     */
    private final int PRESSED_BUTTON = 100;
    private CircleToggleListener onStateChanged;
    private ViewState State = ViewState.OFF;
    private int progress;
    /**
     * Progress step per 100 ms tick: with 20, the ring fills in 5 steps, about half a second.
     */
    private int iteratorSpeed = 20;
    private int backgroundOn = getResources().getColor(R.color.tgl_service_on);
    private int backgroundOff = getResources().getColor(R.color.tgl_service_off);
    private String innerColor = "#e51c23";
    private boolean isClicked = false;
    /**
     * Index 0 is drawn while ON and index 1 while OFF, so a replacement array needs at least two
     * bitmaps.
     */
    private Bitmap[] bitmaps = {BitmapFactory.decodeResource(this.getResources(), R.drawable.img_service_running), BitmapFactory.decodeResource(this.getResources(), R.drawable.img_service_stopped)};
    private Paint innerCircle = new Paint();
    private Paint circlePaint = new Paint();
    private Paint mProgressPaint = new Paint();
    private Paint strokeCircle = new Paint();
    Paint statePaint = new Paint();
    private final Rect mTempRect = new Rect();
    private final RectF mTempRectF = new RectF();

    public CircleToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setOnStateChanged(CircleToggleListener onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        innerCircle.setAntiAlias(true);
        innerCircle.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        mProgressPaint.setAntiAlias(true);
        Bitmap stateBitmap = null;

        int size = 0;

        switch (getState()) {
            case OFF:
                circlePaint.setColor(getBackgroundOff());
                mProgressPaint.setColor(getBackgroundOn());
                innerCircle.setColor(getBackgroundOff());
                stateBitmap = bitmaps[1];
                break;
            case ON:
                circlePaint.setColor(getBackgroundOn());
                mProgressPaint.setColor(getBackgroundOff());
                innerCircle.setColor(getBackgroundOn());
                stateBitmap = bitmaps[0];
                break;
        }
        mTempRect.set(0, 0, size, size);
        mTempRect.offset((getWidth() - size) / 2, (getHeight() - (size)) / 2);
        // A square of side getRadius() centred in the view bounds the background disc and the
        // progress arc.
        mTempRectF.set(0, 0, getRadius(), getRadius());
        mTempRectF.offset((getWidth() - getRadius()) / 2, (getHeight() - (getRadius())) / 2);


        // Software rendering lets the shadow layer set on the next line be drawn under the disc.
        setLayerType(View.LAYER_TYPE_SOFTWARE, circlePaint);
        circlePaint.setShadowLayer(5, 0, 1, Color.BLACK);
        canvas.drawArc(mTempRectF, 0, 360, true, circlePaint);


        // Integer arithmetic from 12 o'clock: progress 40 sweeps 40 * 360 / 100 = 144 degrees.
        canvas.drawArc(mTempRectF, -90, (getProgress() * 360) / (PRESSED_BUTTON), true, mProgressPaint);
        strokeCircle.setStyle(Paint.Style.FILL);
        // Passes a third of the square's side as the radius, so the disc's diameter is two thirds
        // of that side.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getRadius() / 3), innerCircle);
        statePaint.setAntiAlias(true);

        // While a finger is down, a translucent light disc of half the side's radius is drawn over
        // the centre.
        if (isClicked) {
            innerCircle.setColor(Color.parseColor("#eceff1"));
            strokeCircle.setColor(Color.parseColor("#eceff1"));
            strokeCircle.setStrokeWidth(10);
            strokeCircle.setAlpha(100);
            innerCircle.setAlpha(12);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getRadius() / 2, strokeCircle);
        }

        canvas.drawBitmap(stateBitmap, (getWidth() - stateBitmap.getWidth()) / 2, (getHeight() - stateBitmap.getHeight()) / 2, statePaint);

    }

    private void animateProgressServiceStart() {
        setClickable(false);
        // The loop sleeps on its own thread, so progress and state are changed off the UI thread.
        Thread updateTimer = new Thread() {
            @Override
            public void run() {
                super.run();
                ViewState current = CircleToggle.this.getState();
                // Steps can overshoot: with a speed of 6, progress goes 96 then 102 and the loop
                // ends.
                while (getProgress() < PRESSED_BUTTON) {
                    setProgress(getProgress() + getIteratorSpeed());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
                // Progress is reset before the state flips. The listener therefore runs on this
                // worker thread and sees progress 0.
                setProgress(0);
                // Flip the state once the progress ring is complete
                setState(validateByState(current));
                interrupt();
            }
        };
        updateTimer.start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClicked = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Event coordinates are relative to the view, so the tap is checked against the
                // view's own size.
                isClicked = false;
                if (event.getX() > 0 && event.getX() < getWidth() && event.getY() > 0 && event.getY() < getHeight()) {
                    animateProgressServiceStart();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                isClicked = false;
                invalidate();
                break;
        }
        // Called for every action, not only taps. Returning true keeps the view receiving the rest
        // of the gesture, including ACTION_UP.
        performClick();
        return true;
    }

    public int getIteratorSpeed() {
        return iteratorSpeed;
    }

    public void setIteratorSpeed(int iteratorSpeed) {
        // Odd speeds are raised to the next even value, so 5 becomes 6.
        this.iteratorSpeed = iteratorSpeed % 2 != 0 ? iteratorSpeed + 1 : iteratorSpeed;
    }

    int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate is used because the worker thread calls this.
        postInvalidate();
    }

    private ViewState validateCurrentStates() {
        return (getProgress() >= PRESSED_BUTTON) ? ViewState.ON : ViewState.OFF;
    }

    private ViewState validateByState(ViewState state) {
        return (state == ViewState.ON) ? ViewState.OFF : ViewState.ON;
    }

    private ViewState validateCurrentState() {
        return (getState() == ViewState.ON) ? ViewState.OFF : ViewState.ON;
    }

    ViewState getState() {
        return State;
    }

    public void setState(ViewState state) {
        if (onStateChanged != null) {
            // The listener runs before the field changes, so getState() inside it still returns
            // the old state.
            onStateChanged.stateChanged(state);
        }
        this.State = state;
        postInvalidate();
    }

    int getRadius() {
        // Side of the drawing square: the view height less 10 px.
        return this.getHeight() - 10;
    }

    public void setRadius(int radius) {
        invalidate();
    }

    int getBackgroundOn() {
        return backgroundOn;
    }

    public void setBackgroundOn(int backgroundOn) {
        this.backgroundOn = backgroundOn;
        invalidate();
    }

    int getBackgroundOff() {
        return backgroundOff;
    }

    public void setBackgroundOff(int backgroundOff) {
        this.backgroundOff = backgroundOff;
        invalidate();
    }

}
