/*
 * Draws an image clipped to a circle or to a rounded rectangle with separate corner radii, then
 * strokes an optional border over it. The constructor reads shape, border and radius settings from
 * styled attributes once. In circle mode onMeasure makes the view square, and onSizeChanged then
 * derives the radius from the final size. onDraw rebuilds the clip and border paths on every pass
 * from those fields and the current padding. A corner radius left at zero takes cornerRadius the
 * first time onDraw runs and keeps that value afterwards.
 */
package com.galvarix.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.talrarel.mahjong.puzzle.tower.R

import kotlin.math.min

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs, 0) {
    /**
     * When true, onMeasure, onSizeChanged and onDraw use circle handling and the four corner radii
     * are ignored.
     */
    private val circle: Boolean
    /**
     * Fallback for any corner radius that is zero; in circle mode it is both the radius and the x
     * and y of the center.
     */
    private var cornerRadius = 0f
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomLeftRadius = 0f
    private var bottomRightRadius = 0f
    /**
     * Half of this insets the border path, so the stroke, which is centered on the path, stays
     * inside the padded area.
     */
    private val borderWidth: Float
    private val borderPaint: Paint
    /**
     * Reused on every draw and reset before it is rebuilt, so onDraw allocates no path per frame.
     */
    private val clipPath: Path = Path()
    private val borderPath: Path = Path()
    private val outerRect: RectF = RectF()
    private val innerRect: RectF = RectF()

    init {
        // Attribute indices within R.styleable.RoundImageView
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        circle = ta.getBoolean(R.styleable.RoundImageView_isCircle, false)
        val borderColor = ta.getColor(R.styleable.RoundImageView_borderColor, Color.TRANSPARENT)
        borderWidth = ta.getDimension(R.styleable.RoundImageView_borderWidth, 0f)
        cornerRadius = ta.getDimension(R.styleable.RoundImageView_cornerRadius, 0f)
        topLeftRadius = ta.getDimension(R.styleable.RoundImageView_topLeftRadius, 0f)
        topRightRadius = ta.getDimension(R.styleable.RoundImageView_topRightRadius, 0f)
        bottomLeftRadius = ta.getDimension(R.styleable.RoundImageView_bottomLeftRadius, 0f)
        bottomRightRadius = ta.getDimension(R.styleable.RoundImageView_bottomRightRadius, 0f)
        ta.recycle()

        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        val halfBorderWidth = borderWidth / 2
        // With every radius at zero and no border nothing is clipped; a border alone clips to the
        // padding and builds the border path below with square corners.
        if (cornerRadius > 0 || topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0 || borderWidth > 0) {
            clipPath.reset()
            borderPath.reset()

            if (circle) {
                // The center sits at (cornerRadius, cornerRadius) from the view's top-left corner
                // and ignores padding; for example, a 100x100 view with no radius set is centered
                // at (50, 50) with radius 50.
                clipPath.addCircle(cornerRadius, cornerRadius, cornerRadius, Path.Direction.CW)
            } else {
                // A zero corner copies cornerRadius into its field, so later draws see the copied
                // value rather than zero.
                if (topLeftRadius == 0f) {
                    topLeftRadius = cornerRadius
                }
                if (topRightRadius == 0f) {
                    topRightRadius = cornerRadius
                }
                if (bottomLeftRadius == 0f) {
                    bottomLeftRadius = cornerRadius
                }
                if (bottomRightRadius == 0f) {
                    bottomRightRadius = cornerRadius
                }
                // addRoundRect reads x and y radius pairs clockwise from the top-left corner, so
                // each radius appears twice in that order.
                val radii = floatArrayOf(
                    topLeftRadius,
                    topLeftRadius,
                    topRightRadius,
                    topRightRadius,
                    bottomRightRadius,
                    bottomRightRadius,
                    bottomLeftRadius,
                    bottomLeftRadius
                )

                // The indexed set assigns left, top, right and bottom, each inset by half the
                // border beyond the padding; for example, padding 0, width 200 and border 4 give
                // left 2 and right 198.
                outerRect[paddingLeft + halfBorderWidth, paddingTop + halfBorderWidth,
                    measuredWidth - paddingRight - halfBorderWidth] = measuredHeight - paddingBottom - halfBorderWidth
                borderPath.addRoundRect(outerRect, radii, Path.Direction.CW)

                // The clip rectangle is half a border larger on each side, so each nonzero radius
                // grows by the same amount to keep the corners concentric with the stroke's outer
                // edge, while square corners stay square; for example, radius 10 with border 4
                // gives a clip radius of 12.
                if (halfBorderWidth > 0) {
                    var i = 0
                    while (i < 8) {
                        if (radii[i] > 0) {
                            radii[i] = radii[i] + halfBorderWidth
                        }
                        i++
                    }
                }

                innerRect[paddingLeft.toFloat(), paddingTop.toFloat(), measuredWidth - paddingRight.toFloat()] = measuredHeight - paddingBottom.toFloat()
                clipPath.addRoundRect(innerRect, radii, Path.Direction.CW)
            }
            // Clipping before super.onDraw cuts the image to the shape; the border drawn
            // afterwards is clipped too, and the half-width inset keeps the stroke inside the
            // clip.
            canvas.clipPath(clipPath)
        }

        super.onDraw(canvas)

        if (borderWidth > 0) {
            if (circle) {
                // The radius is reduced by half the stroke so the stroke's outer edge lands on the
                // clip circle.
                canvas.drawCircle(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius - borderWidth / 2,
                    borderPaint
                )
            } else {
                canvas.drawPath(borderPath, borderPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Uses the spec sizes directly, whatever the spec mode, so 300 by 200 is measured as 200
        // by 200.
        if (circle && width > 0 && height > 0 && width != height) {
            width = min(width, height)
            setMeasuredDimension(width, width)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (circle && cornerRadius <= 0) {
            // Half the shorter side, so 120 by 80 gives 40; a radius above zero taken from the
            // attributes is kept.
            cornerRadius = (if (w > h) h else w) / 2f
        }
    }
}
