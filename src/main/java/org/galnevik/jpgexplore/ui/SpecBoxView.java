/*
 * Draws a badge made of nested hexagons with up to four labels: a main size text in the centre, a
 * per-mount count in a shaded upper wedge, a category label in a small hexagon on the upper-left
 * edge and a total-mounts count in a small shape on the upper-right edge. Colours, text sizes,
 * spacing and initial texts come from styled attributes, with the defaults of initPaints behind
 * them. onMeasure stores the view size and calls layoutHexagons, which computes every shape and
 * path from that size; onDraw then only paints the precomputed shapes. Each label is drawn only
 * when its value is present, and counts only when above one.
 */
package org.galnevik.jpgexplore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.StringUtil;

import org.galnevik.jpgexplore.Styleable;
import org.galnevik.jpgexplore.ui.shape.CircleShape;
import org.galnevik.jpgexplore.ui.shape.HexagonShape;

public final class SpecBoxView extends View {
  /**
   * Despite its name this is the smaller hexagon, inset by the border size and painted with the
   * fill colour.
   */
  private final HexagonShape outerHexagon;
  /**
   * Full-radius hexagon painted in the border colour; the fill hexagon drawn over it leaves a ring
   * of width hexagonBorderSize.
   */
  private final HexagonShape innerHexagon;
  private final HexagonShape categoryHexagon;
  /**
   * Triangle from the centre to the left, top and right points of the fill hexagon; shaded only
   * when a per-mount count is shown.
   */
  private final Path highlightPath;
  private final Paint highlightPaint;
  private final Paint borderPaint;
  private final Paint fillPaint;
  /**
   * A CircleShape although named as a hexagon; it holds the box for the total-mounts count.
   */
  private final CircleShape countHexagon;
  private final Paint borderTextPaint;
  private final Paint innerSmallTextPaint;
  private final Paint innerLargeTextPaint;
  /**
   * Width and height come from the measure specs, and every layout value below derives from them.
   */
  private float width;
  private float height;
  private int hexagonPadding;
  private int hexagonBorderSize;

  /**
   * Label texts are read by onDraw each frame, so their setters take effect on the next redraw.
   */
  private String maxSizeText;
  private String categoryText;
  private Integer perMountCount;
  private Integer totalMountsCount;

  /**
   * This constructor reads no attributes, so all paints keep the defaults from initPaints and
   * padding and border start at zero.
   */
  public SpecBoxView(Context context) {
    super(context);
    outerHexagon = new HexagonShape();
    innerHexagon = new HexagonShape();
    categoryHexagon = new HexagonShape();
    highlightPath = new Path();
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    countHexagon = new CircleShape();
    borderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerLargeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    hexagonPadding = 0;
    hexagonBorderSize = 0;
    initPaints();
  }

  public SpecBoxView(Context context, AttributeSet attrs) {
    super(context, attrs);
    outerHexagon = new HexagonShape();
    innerHexagon = new HexagonShape();
    categoryHexagon = new HexagonShape();
    highlightPath = new Path();
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    countHexagon = new CircleShape();
    borderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerLargeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    hexagonPadding = 0;
    hexagonBorderSize = 0;
    // readAttributes also sets up the paints, so no separate initPaints call is needed here.
    readAttributes(context, attrs, 0, 0);
  }

  public SpecBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    outerHexagon = new HexagonShape();
    innerHexagon = new HexagonShape();
    categoryHexagon = new HexagonShape();
    highlightPath = new Path();
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    countHexagon = new CircleShape();
    borderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerLargeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    hexagonPadding = 0;
    hexagonBorderSize = 0;
    readAttributes(context, attrs, defStyleAttr, 0);
  }

  public SpecBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    outerHexagon = new HexagonShape();
    innerHexagon = new HexagonShape();
    categoryHexagon = new HexagonShape();
    highlightPath = new Path();
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    countHexagon = new CircleShape();
    borderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerLargeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    hexagonPadding = 0;
    hexagonBorderSize = 0;
    readAttributes(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Point halfway between two coordinates, e.g. 10 and 30 give 20; the order of the arguments does
   * not matter.
   */
  private static float midpoint(float p1, float p2) {
    return (p2 - p1) / 2 + p1;
  }

  /**
   * All sizes depend on the height only; with height 200, padding 10 and border 8 the outer radius
   * is 90, the fill hexagon radius 82, the mid-border radius 86 and each small box radius 22.5.
   */
  private void layoutHexagons() {
    float centerX = this.width / 2;
    float centerY = this.height / 2;

    float radius = this.height / 2 - this.hexagonPadding;
    // Small boxes are a quarter of the outer radius, so they scale with the view.
    float hexagonRadius = radius / 4;

    this.outerHexagon.setCenter(centerX, centerY);
    this.outerHexagon.setRadius(radius - this.hexagonBorderSize);
    this.outerHexagon.buildPath();

    this.innerHexagon.setCenter(centerX, centerY);
    this.innerHexagon.setRadius(radius);
    this.innerHexagon.buildPath();

    // Highlight path
    this.highlightPath.reset();
    this.highlightPath.moveTo(this.outerHexagon.getCenterX(), this.outerHexagon.getCenterY());
    this.highlightPath.lineTo(this.outerHexagon.getLeftX(), this.outerHexagon.getUpperLeftY());
    this.highlightPath.lineTo(this.outerHexagon.getTopX(), this.outerHexagon.getTopY());
    this.highlightPath.lineTo(this.outerHexagon.getRightX(), this.outerHexagon.getUpperRightY());
    this.highlightPath.close();

    // Hexagon running through the middle of the border, used to place the number boxes on it
    HexagonShape tempHexagon = new HexagonShape();
    tempHexagon.setCenter(centerX, centerY);
    // Placing boxes on the mid-border radius centres them on the ring rather than inside or
    // outside it.
    tempHexagon.setRadius(radius - (this.hexagonBorderSize / 2f));

    // Mounts count box
    this.countHexagon.setCenter(
        midpoint(tempHexagon.getTopX(), tempHexagon.getRightX()),
        midpoint(tempHexagon.getTopY(), tempHexagon.getUpperRightY()));
    this.countHexagon.setRadius(hexagonRadius);
    this.countHexagon.buildPath();

    // Category box
    this.categoryHexagon.setCenter(midpoint(tempHexagon.getLeftX(), tempHexagon.getTopX()), midpoint(tempHexagon.getTopY(), tempHexagon.getUpperLeftY()));
    this.categoryHexagon.setRadius(hexagonRadius);
    this.categoryHexagon.buildPath();
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // The numeric indices below address entries of Styleable.SpecBoxView and must stay in line
    // with that array.
    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.SpecBoxView, defStyleAttr, defStyleRes);
    // Paints get their style and alignment here first; the reads below then override only colours
    // and sizes.
    initPaints();

    try {
      this.hexagonPadding = a.getDimensionPixelOffset(7, 0);
      this.hexagonBorderSize = a.getDimensionPixelOffset(4, 0);
      this.borderPaint.setColor(a.getColor(3, Color.WHITE));
      this.fillPaint.setColor(a.getColor(5, Color.BLUE));
      this.highlightPaint.setColor(a.getColor(6, Color.GRAY));
      this.innerLargeTextPaint.setTextSize(a.getDimensionPixelSize(9, 14));
      this.innerLargeTextPaint.setColor(a.getColor(8, Color.BLACK));
      this.innerSmallTextPaint.setTextSize(a.getDimensionPixelSize(11, 10));
      this.innerSmallTextPaint.setColor(a.getColor(10, Color.BLACK));
      this.borderTextPaint.setTextSize(a.getDimensionPixelSize(1, 10));
      this.borderTextPaint.setColor(a.getColor(0, Color.RED));

      // Texts
      this.categoryText = a.getString(2);
      // getInteger returns a primitive, so these counts are never null after this point; the
      // default of 0 keeps their boxes hidden.
      this.totalMountsCount = a.getInteger(14, 0);
      this.perMountCount = a.getInteger(12, 0);
      this.maxSizeText = a.getString(13);
    } finally {
      // Recycling in finally releases the TypedArray even if a read throws.
      a.recycle();
    }
  }

  /**
   * Every text paint is centre-aligned, which makes the x passed to drawText the centre of the
   * label.
   */
  private void initPaints() {
    this.highlightPaint.setStyle(Paint.Style.FILL);
    this.highlightPaint.setColor(Color.GRAY);

    this.borderPaint.setStyle(Paint.Style.FILL);
    this.borderPaint.setColor(Color.WHITE);

    this.fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint.setColor(Color.BLUE);

    this.borderTextPaint.setTextSize(10f);
    this.borderTextPaint.setColor(Color.RED);
    this.borderTextPaint.setTextAlign(Paint.Align.CENTER);

    this.innerSmallTextPaint.setTextSize(10f);
    this.innerSmallTextPaint.setColor(Color.BLACK);
    this.innerSmallTextPaint.setTextAlign(Paint.Align.CENTER);

    this.innerLargeTextPaint.setTextSize(14f);
    this.innerLargeTextPaint.setColor(Color.BLACK);
    this.innerLargeTextPaint.setTextAlign(Paint.Align.CENTER);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Paint order matters: border hexagon, then the smaller fill hexagon over it, then highlight
    // and texts on top.
    canvas.drawPath(this.innerHexagon.getPath(), this.borderPaint);
    canvas.drawPath(this.outerHexagon.getPath(), this.fillPaint);

    float offsetFromCenterY = 0;

    if (perMountCount != null && perMountCount.intValue() > 1) {
      canvas.drawPath(this.highlightPath, this.highlightPaint);
      // Subtracting (descent + ascent) / 2 centres the text vertically on the target y, since
      // ascent is negative; with ascent -10 and descent 3 the baseline moves 3.5 down. The count
      // sits half a radius above the centre.
      canvas.drawText(
          String.valueOf(this.perMountCount),
          this.outerHexagon.getCenterX(),
          this.outerHexagon.getCenterY() - (this.outerHexagon.getRadius() / 2) -
              ((this.innerSmallTextPaint.descent() + this.innerSmallTextPaint.ascent()) / 2),
          this.innerSmallTextPaint);
      // A dot of radius hexagonBorderSize in the border colour, drawn at the tip of the highlight
      // triangle.
      canvas.drawCircle(
          this.outerHexagon.getCenterX(),
          this.outerHexagon.getCenterY(),
          this.hexagonBorderSize,
          this.borderPaint);

      // Pushes the size text half a radius below the centre when the upper wedge is occupied;
      // otherwise it stays centred.
      offsetFromCenterY += this.outerHexagon.getRadius() / 2;
    }

    if (!StringUtil.isNullOrEmpty(this.maxSizeText)) {
      canvas.drawText(
          this.maxSizeText,
          this.outerHexagon.getCenterX(),
          this.outerHexagon.getCenterY() + offsetFromCenterY -
              ((this.innerLargeTextPaint.descent() + this.innerLargeTextPaint.ascent()) / 2),
          this.innerLargeTextPaint);
    }

    if (!StringUtil.isNullOrEmpty(this.categoryText)) {
      canvas.drawPath(this.categoryHexagon.getPath(), this.borderPaint);
      canvas.drawText(
          this.categoryText,
          this.categoryHexagon.getCenterX(),
          this.categoryHexagon.getCenterY() -
              ((this.borderTextPaint.descent() + this.borderTextPaint.ascent()) / 2),
          this.borderTextPaint);
    }

    // Counts of zero or one are treated as not worth showing, the same rule as for the per-mount
    // count.
    if (this.totalMountsCount != null && this.totalMountsCount.intValue() > 1) {
      canvas.drawPath(this.countHexagon.getPath(), this.borderPaint);
      canvas.drawText(
          String.valueOf(this.totalMountsCount),
          this.countHexagon.getCenterX(),
          this.countHexagon.getCenterY() -
              ((this.borderTextPaint.descent() + this.borderTextPaint.ascent()) / 2),
          this.borderTextPaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Takes the raw spec sizes, so the layout follows the size offered by the parent rather than
    // the measured dimensions.
    this.width = MeasureSpec.getSize(widthMeasureSpec);
    this.height = MeasureSpec.getSize(heightMeasureSpec);
    this.layoutHexagons();
    this.invalidate();
  }

  public void setBorderTextColor(int color) {
    this.borderTextPaint.setColor(color);
  }

  public void setBorderTextSize(float size) {
    this.borderTextPaint.setTextSize(size);
  }

  public void setCategoryText(String categoryText) {
    this.categoryText = categoryText;
  }

  public void setHexagonBorderColor(int color) {
    this.borderPaint.setColor(color);
  }

  /**
   * Rebuilds the shapes only on a real change; the new layout appears on the next draw.
   */
  public void setHexagonBorderSize(int size) {
    if (this.hexagonBorderSize != size) {
      this.hexagonBorderSize = size;
      this.layoutHexagons();
    }
  }

  public void setHexagonFillColor(int color) {
    this.fillPaint.setColor(color);
  }

  public void setHexagonHighlightColor(int color) {
    this.highlightPaint.setColor(color);
  }

  /**
   * Same rule as the border size: any change to the padding shrinks or grows every shape.
   */
  public void setHexagonPadding(int padding) {
    if (this.hexagonPadding != padding) {
      this.hexagonPadding = padding;
      this.layoutHexagons();
    }
  }

  public void setInnerLargeTextColor(int color) {
    this.innerLargeTextPaint.setColor(color);
  }

  public void setInnerLargeTextSize(float size) {
    this.innerLargeTextPaint.setTextSize(size);
  }

  public void setInnerSmallTextColor(int color) {
    this.innerSmallTextPaint.setColor(color);
  }

  public void setInnerSmallTextSize(float size) {
    this.innerSmallTextPaint.setTextSize(size);
  }

  public void setMaxSizeText(String maxSizeText) {
    this.maxSizeText = maxSizeText;
  }

  public void setPerMountCount(Integer perMountCount) {
    this.perMountCount = perMountCount;
  }

  public void setTotalMountsCount(Integer totalMountsCount) {
    this.totalMountsCount = totalMountsCount;
  }
}
