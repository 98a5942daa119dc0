/*
 * Draws three staggered copies of a bitmap that grow and fade around a fixed map point, as an
 * OpenGL ES 2.0 overlay painted on each Baidu map frame. start builds three repeating five-second
 * pulse animators offset by one and two seconds, plus a tick animator whose listener copies each
 * pulse's radius and alpha into the radii and alphas arrays and asks the host to redraw.
 * onMapDrawFrame reads those arrays and draws one textured quad per pulse. The shader program and
 * texture are built lazily on the first draw after construction or after markDirty.
 */
package com.zallerex.mobikeapp.car.map;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.animation.LinearInterpolator;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedRadarOverlay extends ContextWrapper implements BaiduMap.OnMapDrawFrameCallback {

    private final BaiduMap baiduMap;
    private final LatLng center;
    private final float radiusMeters;
    private final RadarHost host;

    /**
     * Callbacks into the hosting view: surface width and height in pixels for the coordinate
     * conversion, a vertical scale read once, and a redraw request on every tick.
     */
    interface RadarHost {
        int getWidth();
        int getHeight();
        float getScale();

        void onFrameUpdated();
    }

    /**
     * NaN means not yet read; the first drawPulse copies host.getScale() here and keeps it for the
     * overlay's lifetime.
     */
    private float pixelScale = Float.NaN;
    /**
     * One slot per pulse; the tick listener writes slot i from the i-th animator, so animators
     * must never hold more than three entries.
     */
    private float[] radii = new float[] {0,0,0};
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    private final float[] quadVertices = {
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            -0.5f,  0.5f, 0.0f,
            0.5f,  0.5f, 0.0f,
    };

    /**
     * Read as four (s, t) texture-coordinate pairs through attribute 1, one per strip corner:
     * (0,1), (1,1), (0,0), (1,0).
     */
    private final short[] quadIndices = {0, 1, 1, 1, 0, 0, 1, 0};
    private final Bitmap bitmap;

    /**
     * False until the program and texture exist; markDirty resets it so the next draw rebuilds
     * both.
     */
    private boolean initialized = false;
    private int programId, textureId;
    private float[] alphas = new float[]{0,0,0};

    private ValueAnimator loopAnimator;
    private CopyOnWriteArrayList<ValueAnimator> animators = new CopyOnWriteArrayList<>();

    public AnimatedRadarOverlay(Context context, BaiduMap map, LatLng center, Bitmap bitmap, float radiusMeters, RadarHost host) {
        super(context);
        this.baiduMap = map;
        this.center = center;
        this.radiusMeters = radiusMeters;
        this.bitmap = bitmap;
        this.host = host;
    }

    public void markDirty() {
        initialized = false;
    }

    public void start() {
        // Ending any previous run first keeps the list at three animators, matching the array
        // sizes.
        stop();

        ValueAnimator first = createPulseAnimator(radiusMeters, 0);
        animators.add(first);

        ValueAnimator second = createPulseAnimator(radiusMeters, 1000);
        animators.add(second);

        ValueAnimator third = createPulseAnimator(radiusMeters, 2000);
        animators.add(third);

        // An int animator from 0 to 0 carries no value of its own; it only drives the per-frame
        // update callbacks.
        loopAnimator = ValueAnimator.ofInt(0, 0);
        loopAnimator.setDuration(5000);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                for (int i = 0; i < animators.size(); i++) {
                    ValueAnimator anim = animators.get(i);
                    // These property names must match the holders built in createPulseAnimator.
                    radii[i] = (float) anim.getAnimatedValue("radius");
                    alphas[i] = (float) anim.getAnimatedValue("alpha");
                }
                host.onFrameUpdated();
            }
        });

        // Each pulse has its own start delay, so the three repeat every five seconds, one second
        // apart.
        for (ValueAnimator at : animators) {
            at.start();
        }
        loopAnimator.start();
    }

    /**
     * Over each five-second cycle the radius eases in from 0 to 45% of from during the first 20%
     * along a cosine curve, then eases out to from over the remaining 80% along a cubic curve.
     * Alpha runs linearly through six evenly spaced values at fractions 0, 0.2 up to 1: fully
     * opaque until 0.2, down to 0 by 0.8, then transparent. At fraction 0.5 alpha is halfway
     * between 2/3 and 1/3, which is 0.5.
     */
    private ValueAnimator createPulseAnimator(float from, long startDelayMs) {
        float radius = from;

        Keyframe kf0 = Keyframe.ofFloat(0f, 0);
        Keyframe kf1 = Keyframe.ofFloat(0.2f, radius * 0.45f);
        // A keyframe's interpolator shapes the stretch that ends at that keyframe.
        kf1.setInterpolator(new CosineInterpolator(1));
        Keyframe kf2 = Keyframe.ofFloat(1f, radius * 1f);
        kf2.setInterpolator(new EaseOutCubicInterpolator(2));


        PropertyValuesHolder radiusValues = PropertyValuesHolder.ofKeyframe("radius", kf0, kf1, kf2);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 1f, 2f/3f, 1f/3f, 0, 0);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(radiusValues, alpha);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(5000);
        // Linear overall, so only the keyframe interpolators shape the radius curve.
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelayMs);

        return animator;
    }

    public void stop() {
        // end() jumps each animator to its final values before it is dropped.
        for (ValueAnimator vt : animators) {
            vt.end();
        }
        animators.clear();

        if (loopAnimator != null) {
            loopAnimator.end();
            loopAnimator = null;
        }
    }

    @Override
    public void onMapDrawFrame(GL10 gl, MapStatus status) {
        // Without a projection no screen position can be computed, so the frame draws nothing.
        if (baiduMap.getProjection() == null) {
            return;
        }

        // Fixed at three to match the arrays; slots stay 0 until the first tick, so a draw before
        // start gives zero-size, fully transparent quads.
        for (int i = 0; i < 3; i++) {
            drawPulse(status, radii[i], alphas[i]);
        }
    }

    @Override
    public void onMapDrawFrame(MapStatus status) {
        onMapDrawFrame(null, status);
    }

    /**
     * Builds a screen-aligned quad around the center in normalized device coordinates and draws it
     * with the bitmap texture scaled by alpha.
     */
    private void drawPulse(MapStatus status, float radius, float alpha) {
        int width = host.getWidth();
        // For a 1080 by 1920 host with the center at screen (540, 480), centerF below is (0, 0.5):
        // x = (540 − 540) / 1080 × 2 and y = −(480 − 960) / 1920 × 2.
        int height = host.getHeight();

        // Screen position converted to normalized device coordinates
        Point centerToScreen = baiduMap.getProjection().toScreenLocation(center);
        // x is normalised by width and y by height. The map is centered at the origin, with y
        // flipped to point up.
        PointF centerF = new PointF(
                (centerToScreen.x - width/2f)/width * 2f,
                -(centerToScreen.y - height/2f)/height * 2f
        );

        if (Float.isNaN(pixelScale)) {
            pixelScale = host.getScale();
        }
        PointF r1 = new PointF(centerF.x, centerF.y);
        // r1 and r2 are opposite corners, offset by plus or minus radius in x and radius times
        // pixelScale in y; the animated value is used directly in normalized units, so 1.0 spans
        // half the surface width.
        r1.offset(radius, radius * pixelScale);

        PointF r2 = new PointF(centerF.x, centerF.y);
        r2.offset(-radius, -radius * pixelScale);

        // In triangle-strip order, these four corners form two triangles that cover the rectangle.
        float[] quadVertices = {
                r1.x, r1.y,            0.0f,
                r2.x, r1.y,            0.0f,
                r1.x, r2.y,            0.0f,
                r2.x, r2.y,            0.0f,
        };

        // Fresh direct native-order buffers for every pulse: 12 floats at 4 bytes is 48 bytes and
        // 8 shorts at 2 bytes is 16; position(0) rewinds them so GL reads from the start.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(quadVertices).position(0);
        indexBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(quadIndices).position(0);

        // GL objects need the current context, so they are created here on the draw path rather
        // than in the constructor.
        if (!initialized) {
            createProgram();
            createTexture();
            initialized = true;
        }

        GLES20.glUseProgram(programId);

        // Locations 0 and 1 match the glBindAttribLocation calls in createProgram; attribute 1
        // reads the unnormalized short pairs as texture coordinates, so 0 and 1 span the texture.
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(0);

        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_SHORT, false, 0, indexBuffer);
        GLES20.glEnableVertexAttribArray(1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnable(GLES20.GL_BLEND);
        // -1 means the linked program has no active uniform of that name, and the opacity is then
        // left unset.
        int opacityLoc = GLES20.glGetUniformLocation(programId, "Opacity");

        if(opacityLoc != -1)
            GLES20.glUniform1f(opacityLoc, alpha);
        // Source color is added at full weight and the destination is scaled by one minus source
        // alpha; because the shader multiplies all four channels by Opacity, color and alpha fade
        // together.
        GLES20.glBlendFunc(GLES20.GL_ONE,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    class CosineInterpolator implements TimeInterpolator {
        private final float factor;
        public CosineInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float v) {
            // Ease-in from 0 to 1: v = 0.5 gives 1 − cos(π/4), about 0.293.
            return 1 - (float) Math.cos((v * Math.PI) / 2f);
        }
    }

    class EaseOutCubicInterpolator implements TimeInterpolator {
        public EaseOutCubicInterpolator(float factor) {
        }

        @Override
        public float getInterpolation(float v) {
            // Ease-out cubic, (v − 1)³ + 1: v = 0.5 gives 0.875.
            return 1 * ((v=v/1-1)*v*v + 1) + 0;
        }
    }

    /**
     * If creation, compile or link fails, it returns and leaves programId at its previous value,
     * which is 0 before any success.
     */
    private void createProgram() {
        String vertexShaderStr = "attribute vec4 a_position;    \n"
                + "attribute vec2 a_texCoords; \n"
                + "varying vec2 v_texCoords; \n"
                + "void main()                  \n"
                + "{                            \n"
                + "   gl_Position = a_position;  \n"
                + "    v_texCoords = a_texCoords; \n"
                + "}                            \n";
        String fragmentShaderStr = "precision mediump float;                     \n"
                + "uniform sampler2D u_Texture; \n"
                + "uniform float Opacity;       \n"
                + "varying vec2 v_texCoords; \n"
                + "void main()                                  \n"
                + "{                                            \n"
                + "  gl_FragColor = texture2D(u_Texture, v_texCoords) * Opacity ;\n"
                + "}                                            \n";

        int vShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderStr);
        int fShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderStr);

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return;
        }

        GLES20.glAttachShader(program, vShader);
        GLES20.glAttachShader(program, fShader);
        // Bindings take effect only at link time, so they come before glLinkProgram; these indexes
        // are the ones drawPulse feeds.
        GLES20.glBindAttribLocation(program, 0, "a_position");
        GLES20.glBindAttribLocation(program, 1, "a_texCoords");
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);

        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            return;
        }

        programId = program;
    }

    private int compileShader(int type, String source) {
        int[] compiled = new int[1];
        // 0 is never a valid shader name, so it also serves as the failure result.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }

    /**
     * Without a bitmap no texture is created, and textureId keeps its earlier value.
     */
    private void createTexture() {
        if (bitmap == null) {
            return;
        }

        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        textureId = texture[0];
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // REPEAT wrapping with linear filtering; the texture coordinates used here stay within 0
        // to 1.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Uploads the bitmap at mip level 0 with no border, and the texture stays bound.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
