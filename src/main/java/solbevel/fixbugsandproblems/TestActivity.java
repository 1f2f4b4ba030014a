/*
 * Runs one full-screen hardware test, chosen by the "test" intent extra. It shows a touch-drawing
 * canvas for "sensor", a color screen for "rgb", a repeating notification sound for "dynamic",
 * repeating vibration for "vibration" and a plain black screen for "black". The sound and
 * vibration loops are runnables that repost themselves on one main-thread handler. Removing its
 * callbacks stops them, and both the stop buttons and onDestroy do this. DrawingView keeps
 * finished strokes in an offscreen bitmap and, on each frame, draws the stroke in progress and a
 * cursor circle over it.
 */
package solbevel.fixbugsandproblems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import base.BaseActivity;

public class TestActivity extends BaseActivity {

    /**
     * Runs the repeating sound and vibration tasks. The close buttons and onDestroy clear it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /*** starting this activity ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before any setContentView call, which is why it runs
        // ahead of the switch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String testTag = intent.getStringExtra("test");
        switch (testTag) {
            case "sensor":
                setContentView(R.layout.activity_test_sensor);

                ViewGroup frame = findViewById(R.id.container);
                DrawingView draw = new DrawingView(this);
                frame.addView(draw);

                findViewById(R.id.btn_close).setOnClickListener(this::closeSensorTest);

                break;

            case "rgb":
                setContentView(R.layout.activity_test_rgb);

                findViewById(R.id.btn_close).setOnClickListener(this::closeRgbTest);
                break;

            case "dynamic":
                setContentView(R.layout.activity_test_black);

                findViewById(R.id.btn_close).setOnClickListener(this::stopDynamicTest);

                try {
                    AudioManager am = (AudioManager) getApplicationContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                    // Raises the notification stream to its maximum so the test sound can be
                    // heard; the flags value of 0 shows no volume UI.
                    am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                            am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                } catch (SecurityException e) {
                    // Changing the volume can throw SecurityException, for example while Do Not
                    // Disturb blocks it. In that case the test ends with a toast instead of
                    // starting the loop.
                    Toast.makeText(this, R.string.test_speaker_dnd, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The first tone plays after 500 ms, and then the runnable reposts itself every
                // 1500 ms. A null ringtone skips that play, but the loop continues.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);
                        if (r != null)
                            r.play();
                        handler.postDelayed(this, 1500);
                    }
                }, 500);

                break;

            case "vibration":
                setContentView(R.layout.activity_test_black);

                findViewById(R.id.btn_close).setOnClickListener(this::stopVibrationTest);

                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Each run starts a 500 ms pulse and reposts itself 600 ms later, leaving about
                // 100 ms of stillness between pulses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500,
                                    VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            //vibrate(long) is deprecated from API 26
                            vibrator.vibrate(500);
                        }
                        handler.postDelayed(this, 600);
                    }
                }, 500);

                break;
            case "black":
                setContentView(R.layout.activity_test_black);

                findViewById(R.id.btn_close).setOnClickListener(this::closeBlackTest);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Back or a finish by the system skips the close button, so the repeating tasks end here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void closeRgbTest(View view) {
        finish();
    }

    private void closeBlackTest(View view) {
        finish();
    }

    private void stopDynamicTest(View view) {
        // Removing every callback and message with a null token stops the repeating runnable
        // before finishing.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    private void closeSensorTest(View view) {
        finish();
    }

    private void stopVibrationTest(View view) {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Draws the user's finger strokes for the sensor test: ACTION_DOWN starts a path, ACTION_MOVE
     * extends it and ACTION_UP commits it to the bitmap.
     */
    public class DrawingView extends View {

        Context context;

        private Paint paint;       // paint for draw user input
        private Paint circlePaint; // paint for round small circle
        private Paint bitmapPaint; // paint for bitmap

        private Path path;        // path for draw user input
        private Path circlePath;  //path for round small circle

        /**
         * canvas draws into bitmap. Both are created in onSizeChanged, so onDraw and endPath
         * depend on a size having been set first.
         */
        private Canvas canvas;
        private Bitmap bitmap;

        /**
         * The last accepted touch point, where the next curve segment starts.
         */
        private float lastX;
        private float lastY;

        public DrawingView(Context c) {
            super(c);

            context = c;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(12);

            path = new Path();
            bitmapPaint = new Paint(Paint.DITHER_FLAG);

            circlePaint = new Paint();
            circlePath = new Path();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
        }

        private void updatePath(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 4 px on both axes are ignored. From (100,100), a move to (102,102) is
            // skipped. A move to (103,106) passes because dy is 6, and it adds a curve controlled
            // at (100,100) that ends at the midpoint (101.5,103).
            if (dx >= 4 || dy >= 4) {
                path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                lastX = x;
                lastY = y;

                circlePath.reset();
                // The 30 px circle marks the current finger point.
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        private void startPath(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        private void endPath() {
            // The curves end at midpoints, so this final line reaches the last accepted point. The
            // stroke is then drawn into the bitmap and the live path is cleared.
            path.lineTo(lastX, lastY);
            circlePath.reset();
            canvas.drawPath(path, paint);
            path.reset();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Order matters: committed strokes come first, then the live stroke, then the circle
            // on top.
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, paint);
            canvas.drawPath(circlePath, circlePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new blank bitmap replaces the old one on each size change, so earlier strokes are
            // lost.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPath(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    updatePath(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endPath();
                    break;
                default:
                    // Other actions are consumed without a redraw. Returning true keeps the later
                    // events of the gesture coming to this view.
                    return true;
            }
            invalidate();
            return true;
        }
    }

}
