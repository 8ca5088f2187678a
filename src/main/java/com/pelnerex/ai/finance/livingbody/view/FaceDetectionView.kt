/*
 * Draws a face-capture overlay: a white screen with a clear circular hole, a ring of 60 radial
 * ticks around the hole, an optional coloured band that sweeps down and up inside it, and an
 * optional tip banner across the top of the circle. Three ValueAnimators write curScale, curAngle
 * and scanLineAnimatedValue and call invalidate, and onDraw reads those fields and rebuilds the
 * tick geometry on every frame. The view observes its host activity's lifecycle, so animations
 * start on resume and are cancelled on pause. switchMode moves the view from the pulsing SCALE
 * mode to ROTATE mode and turns the scan line off. The circle's position and size are set once at
 * construction from the screen metrics, not from the view's own bounds.
 */
package com.pelnerex.ai.finance.livingbody.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The context must be an AppCompatActivity, because init casts it to one to register the lifecycle
 * observer.
 */
class FaceDetectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * In SCALE mode the whole tick ring pulses outward. In ROTATE mode the radius stays fixed and
     * a moving arc of ticks grows longer.
     */
    enum class Mode {
        SCALE, ROTATE
    }

    /**
     * Holds the geometry of one tick. generateLines fills the list with new instances on every
     * frame, and radian increases clockwise on screen because the y axis points down.
     */
    class Line {
        // 长度
        var length = 0f
        // 弧度
        var radian = 0.0
        // 起始点X坐标
        var startX = 0f
        // 起始点Y坐标
        var startY = 0f
        // 结束点X坐标
        var endX = 0f
        // 结束点Y坐标
        var endY = 0f
    }

    private val TAG = "FaceDetectionView"

    /**
     * paint and path are shared by every draw helper, and each helper resets what it uses before
     * it draws, so no style carries over from one step of onDraw to the next.
     */
    private val paint = Paint()
    private val path = Path()

    // 线的颜色
    internal var faceDetViewHairColor = "#C50C32"

    // 扫描线颜色
    internal var faceDetViewScanLineColor = "#497BEC"

    // 线的数量，默认为60
    private val lineNum = 60

    // 存储所有线的集合
    private val lines = mutableListOf<Line>()

    // 整个旋转动画中函数线走过的角度
    private val allRotationAngle = Math.PI / 3

    // 圆圈的X坐标
    private var circleX: Float

    // 圆圈的Y坐标
    private var circleY: Float

    // 最大缩放大小
    private val maxScale = 1.07f

    // 最小缩放大小
    private val minScale = 1.0f

    // 圆圈的半径
    private val circleRadius: Float

    // 线最小长度
    private val lineLength: Float

    // 当前缩放比例
    private var curScale = 1.0f

    // 当前旋转角度
    private var curAngle = 0f

    // 线与圈的距离
    private val lineCircleDistance: Float

    // 旋转时线的最大长度，默认为2 * lineLength
    private val maxLineLength: Float

    // 旋转时线的最小长度，默认为lineLength
    private val minLineLength: Float

    // 当前动画模式，默认为缩放
    private var curMode: Mode = Mode.SCALE

    /**
     * Starts true. Only setShowScanLine changes it, and switchMode turns it off.
     */
    private var isShowScanLine = true
    /**
     * Assigned by initScanLine at the end of init.
     */
    private lateinit var scanLineAnimator: ValueAnimator

    // 扫描线动画值
    private var scanLineAnimatedValue = 0f

    // 扫描线向上移动or向下移动
    private var scanLineIsUp = false

    // 提示文字
    private var tipString: String? = ""

    // 圆形缩放动画，用于动态改变curScale的值
    private val scaleAnimator = ValueAnimator.ofFloat(minScale, maxScale).apply {
        // Moves curScale between 1.0 and 1.07 and back, 400 ms each way, so one full pulse takes
        // 800 ms.
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        duration = 400
        interpolator = LinearInterpolator()
        addUpdateListener {
            curScale = it.animatedValue as Float
            invalidate()
        }
    }

    // 线旋转动画，用于动态改变curAngle的值
    private val rotationAnimator = ValueAnimator.ofFloat(0f, 2 * PI.toFloat()).apply {
        // curAngle rises linearly from 0 to 2π every 3000 ms and then jumps back to 0.
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        duration = 3000
        addUpdateListener {
            curAngle = it.animatedValue as Float
            invalidate()
        }
        interpolator = LinearInterpolator()
    }

    /**
     * The centre is half the screen width and half of (screen height minus status bar height). The
     * radius is 0.33 of the screen width, so a 1080 px wide screen gives a radius of 356.4 px.
     * These values are in screen pixels but are used as view coordinates.
     */
    init {
        val displayMetrics = displayMetrics
        this.circleX = displayMetrics.widthPixels / 2f
        this.circleY = (displayMetrics.heightPixels - getStatusBarHeight(context)) *1f / 2
        this.circleRadius = displayMetrics.widthPixels * 0.33f
        this.lineLength = dpToSp(10f)
        this.lineCircleDistance = dpToSp(3f)
        // In ROTATE mode the ticks grow from 10 dp to at most 20 dp.
        this.maxLineLength = lineLength * 2
        this.minLineLength = lineLength
        // 添加生命周期监听
        (context as AppCompatActivity).lifecycle.addObserver(this)
        initScanLine()
    }

    /**
     * 绘制背景
     *
     * @param canvas 画布
     */
    private fun drawBackground(canvas: Canvas) {
        paint.reset()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        path.reset()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(circleX, circleY, circleRadius, Path.Direction.CW)
        // With EVEN_ODD, the area covered by both the rectangle and the circle is left unfilled,
        // so only the region outside the circle is painted white.
        path.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(path, paint)
    }

    /**
     * Rebuilds all ticks from the current curScale, curAngle and curMode, then strokes each tick
     * as a 5 dp segment. Color.parseColor throws if faceDetViewHairColor is not a valid colour
     * string.
     */
    private fun drawLine(canvas: Canvas) {
        // 生成所有线的数据
        generateLines()
        paint.reset()
        paint.color = Color.parseColor(faceDetViewHairColor)
        paint.isAntiAlias = true
        paint.strokeWidth = dpToSp(5f)
        for (line in lines) {
            canvas.drawLine(line.startX, line.startY, line.endX, line.endY, paint)
        }
    }

    private fun drawScanLine(canvas: Canvas) {
        if (!isShowScanLine) return
        val strokeWidth = dpToSp(3f)
        // 显示扫描线时用于清除扫描线多出部分
        path.reset()
        path.addCircle(circleX, circleY, circleRadius, Path.Direction.CW)

        paint.reset()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // Nothing saves or restores the canvas, so this circular clip stays in effect for the rest
        // of onDraw, including drawTipText.
        canvas.clipPath(path)
        // The animated value v runs 0→1→0, so the line's y is the circle top plus 2r·v. It sits at
        // the top edge at v=0, the centre at v=0.5 and the bottom edge at v=1.
        val height = circleY - circleRadius + 2 * (scanLineAnimatedValue * circleRadius)
        // 当前扫描线渐变的高度
        var gradientHeight = (circleRadius / 0.25f) * scanLineAnimatedValue - (circleRadius / 0.25f) * (scanLineAnimatedValue* scanLineAnimatedValue)
        // Keeps the band from turning inside out if v ever leaves the range [0,1].
        if (gradientHeight < 0) {
            gradientHeight = 0f
        }
        // While the line moves down, the band trails above it. While it moves up, the band sits
        // below it. In both cases the band is most opaque next to the line and fades to clear away
        // from it.
        val top = if (scanLineIsUp) height else height - gradientHeight
        val bottom = top + gradientHeight

        // 扫描线
        val left = circleX - circleRadius
        val right = circleX + circleRadius

        // These are the scan colour with alpha 0 and with alpha 119 out of 255. They are the two
        // ends of the band's gradient.
        val alpha = Color.argb(0, Color.red(Color.parseColor(faceDetViewScanLineColor)),
            Color.green(Color.parseColor(faceDetViewScanLineColor)),
            Color.blue(Color.parseColor(faceDetViewScanLineColor)))
        val alpha80 = Color.argb(119, Color.red(Color.parseColor(faceDetViewScanLineColor)),
            Color.green(Color.parseColor(faceDetViewScanLineColor)),
            Color.blue(Color.parseColor(faceDetViewScanLineColor)))

        // 绘制扫描区
        paint.setShader(LinearGradient(0f, top, 0f, bottom, if (scanLineIsUp) alpha80 else alpha,
            if (scanLineIsUp) alpha else alpha80, Shader.TileMode.CLAMP))
        paint.strokeWidth = 0f
        canvas.drawRect(left, top, right, bottom, paint)
        paint.setShader(null)
        paint.strokeWidth = strokeWidth
        paint.color = Color.parseColor(faceDetViewScanLineColor)
        // The line's y is clamped to the range between the top and bottom of the circle.
        canvas.drawLine(circleX - circleRadius,
            Math.min(circleY + circleRadius,
                Math.max(height, circleY - circleRadius)),
            circleX + circleRadius,
            Math.min(circleY + circleRadius,
                Math.max(height, circleY - circleRadius)),
            paint)
    }

    /**
     * 绘制提示文字
     * @param canvas
     */
    private fun drawTipText(canvas: Canvas) {
        // A null or blank tip draws nothing, which is how hideTipText works.
        if (tipString.isNullOrBlank()) return
        // 显示扫描线时用于裁剪扫描视图多出部分
        path.reset()
        path.addCircle(circleX, circleY, circleRadius, Path.Direction.CW)
        canvas.clipPath(path)

        paint.reset()
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#44000000")
        paint.style = Paint.Style.FILL
        // The banner runs from the circle's top down by r/2. Because of the circle clip, it shows
        // as a tinted cap.
        val rectF = RectF(circleX-circleRadius, circleY-circleRadius, circleX+circleRadius, circleY-circleRadius*1/2)
        canvas.drawRect(rectF, paint)

        paint.color = Color.WHITE
        paint.textSize = dpToSp(22f)
        val fontMetrics = paint.fontMetrics
        val measureText = paint.measureText(tipString)
        val dx = circleX - measureText / 2
        // Subtracting half of (ascent + descent) centres the glyphs on a point two thirds of the
        // way down the banner. With r=356.4, that point is 118.8 px below the banner top.
        val dy = rectF.top + (rectF.bottom - rectF.top) * 2 / 3 - fontMetrics.descent / 2 - fontMetrics.ascent / 2
        canvas.drawText(tipString!!, dx, dy, paint)
    }

    /**
     * 生成所有线的数据
     */
    private fun generateLines() {
        lines.clear()
        // 线的起始位置
        val radius = (circleRadius + lineCircleDistance) * curScale
        for (i in 0 until lineNum) {
            val line = Line()
            lines.add(line)
            line.length = lineLength
            // 线的所在弧度
            line.radian = Math.PI * 2 / lineNum * i
            // 线的长度
            var length = radius + line.length
            // 旋转模式，动态改变线的长度
            if (curMode == Mode.ROTATE) {
                // 旋转模式结束角度
                val endAngle = curAngle + allRotationAngle
                // 动态改变线的长度
                if (line.radian > curAngle && line.radian < endAngle
                    || (endAngle > Math.PI * 2 && line.radian + Math.PI * 2 < endAngle)
                ) {
                    // 线距离起始角度
                    var diffAngle = line.radian - curAngle
                    // A tick lies in the bright arc when its angle falls within (curAngle,
                    // curAngle+π/3), including arcs that wrap past 2π. In that wrapped case the
                    // offset is unwrapped, so a tick at 0.1 rad with curAngle 6.0 gets
                    // 0.1−6.0+2π≈0.383. The length rises linearly from 10 dp at offset 0 to 20 dp
                    // at π/6, then falls back to 10 dp.
                    if (diffAngle < 0) {
                        diffAngle += Math.PI * 2
                    }
                    // 超过总旋转角度一半时，线的长度由最长减至最短，反之由最短到最长
                    length = if (diffAngle < allRotationAngle / 2) {
                        (radius + (minLineLength + diffAngle / (allRotationAngle / 2) * (maxLineLength - minLineLength))).toFloat()
                    } else {
                        (radius + (minLineLength + (allRotationAngle - diffAngle) / (allRotationAngle / 2) * (maxLineLength - minLineLength))).toFloat()
                    }
                }
            }
            // Start and end points lie on the same ray from the centre, at distances radius and
            // length.
            line.startX = circleX + radius * cos(line.radian).toFloat()
            line.startY = circleY + radius * sin(line.radian).toFloat()
            line.endX = circleX + length * cos(line.radian).toFloat()
            line.endY = circleY + length * sin(line.radian).toFloat()
        }
    }

    /**
     * 获取手机屏幕分辨率
     * @return DisplayMetrics
     */
    private val displayMetrics: DisplayMetrics
        get() {
            // Builds a new DisplayMetrics from the default display on each access.
            val displayMetrics = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            display.getMetrics(displayMetrics)
            return displayMetrics
        }

    /**
     * 状态栏高度
     * @param context 上下文
     * @return
     */
    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }
    
    private fun initScanLine() {
        // The value goes 0→1→0 over 4000 ms: 2 s sweeping down, then 2 s sweeping up, and then it
        // restarts.
        scanLineAnimator = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f).apply {
            interpolator = LinearInterpolator()
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                scanLineAnimatedValue = animatedValue as Float
                // The second half of each cycle is the upward sweep, which drawScanLine uses to
                // choose which side of the line the band goes on.
                scanLineIsUp = it.animatedFraction > 0.5f
                invalidate()
            }
        }
    }

    /**
     * 设置是否显扫描线
     * @param showScanLine
     */
    private fun setShowScanLine(showScanLine: Boolean) {
      // Calls invalidate so that hiding takes effect even after the animator stops sending
      // redraws.
      this.isShowScanLine = showScanLine
      invalidate()
      if (isShowScanLine) {
        if (!scanLineAnimator.isRunning) {
            scanLineAnimator.start()
        }
      } else {
        if (scanLineAnimator.isRunning) {
            scanLineAnimator.cancel()
        }
      }
    }

    /**
     * 设置提示文字
     * @param tipString
     */
    private fun setTipString(tipString: String) {
        // The new text shows on the next draw.
        this.tipString = tipString
        invalidate()
    }

    /**
     * 在当前模式下开启动画，默认为缩放动画
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun startAnim() {
        // Runs on ON_RESUME and also from switchMode. It starts only the current mode's animator.
        // The isRunning checks stop an animator that is already running from restarting at its
        // first frame.
        when (curMode) {
            Mode.SCALE -> {
                if (!scaleAnimator.isRunning) {
                    scaleAnimator.start()
                }
            }
            else -> {
                if (!rotationAnimator.isRunning) {
                    rotationAnimator.start()
                }
            }
        }
        if (isShowScanLine) {
            if (!scanLineAnimator.isRunning) {
                scanLineAnimator.start()
            }
        }
    }

    /**
     * 关闭动画
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun stopAnim() {
        // Runs on ON_PAUSE. Cancelling leaves the fields at their last values, so the overlay
        // stays frozen until the next resume.
        if (scaleAnimator.isRunning) {
            scaleAnimator.cancel()
        }
        if (rotationAnimator.isRunning) {
            rotationAnimator.cancel()
        }
        if (scanLineAnimator.isRunning) {
            scanLineAnimator.cancel()
        }
    }

    /**
     * 获得背景空白矩形坐标位置
     * @return
     */
    val hollowRect: RectF
        get() = RectF(
            circleX - circleRadius,
            circleY - circleRadius,
            circleX + circleRadius,
            circleY + circleRadius
        )

    /**
     * Order matters here: the white mask goes first, the ticks are drawn over it outside the hole,
     * and the scan band and tip come last because they set a circular clip that stays in place.
     */
    public override fun onDraw(canvas: Canvas) {
        // 背景
        drawBackground(canvas)
        // 动态改变长度
        drawLine(canvas)
        // 扫描线
        drawScanLine(canvas)
        // 提示文字
        drawTipText(canvas)
    }

    /**
     * 切换模式
     * 缩放 -> 旋转
     */
    fun switchMode() {
        // The scan line is hidden for good here, because nothing switches it back on.
        setShowScanLine(false)
        // Must be set before startAnim so that startAnim picks rotationAnimator.
        curMode = Mode.ROTATE
        scanLineAnimator.cancel()
        // 将所有动画关闭
        if (scaleAnimator.isRunning) {
            scaleAnimator.cancel()
        }
        if (rotationAnimator.isRunning) {
            rotationAnimator.cancel()
        }
        // Resets the radius to its base size and starts the rotating arc at angle 0.
        curScale = 1.0f
        curAngle = 0f
        invalidate()
        // 启动新的动画
        startAnim()
    }

    //dp转px
    private fun dpToSp(dpValue: Float): Float {
        // At density 3, an input of 10 gives 30 px.
        val scale = context.resources.displayMetrics.density
        return scale * dpValue
    }

    fun hideTipText() {
      // An empty string counts as blank, so drawTipText draws no banner.
      setTipString("")
    }

    fun showTipText(tip: String) {
      setTipString(tip)
    }

}
