/*
 * Models an integer rectangle by its left-top and right-bottom corner points, with width as right
 * minus left x and height as bottom minus top y. Constructors build new Point objects rather than
 * keeping the ones passed in. The width and height setters and both zoom methods move the left-top
 * corner to the origin and then set a right-bottom coordinate. The edge getters throw when a
 * corner is null, while the edge setters create the missing corner.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.Validate;

/**
 * <p>
 * 矩形。
 * 
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 资源文件 Helper */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 矩形左上角点。
	 */
	public Point leftTop;

	/**
	 * 矩形右下角点。
	 */
	public Point rightBottom;

	/**
	 * 构造函数。
	 */
	public Rectangle() {
		this.leftTop = new Point();
		this.rightBottom = new Point();
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param rect
	 *            待复制的矩形。
	 */
	public Rectangle(final Rectangle rect) {
		super();

		if (rect == null) {
			String msg = resource.getMessage("constructor.argument.null", Rectangle.class.getName());
			throw new IllegalArgumentException(msg);
		}

		// Both corners must be present, since each is passed to Point's copy constructor.
		if (rect.leftTop == null || rect.rightBottom == null) {
			throw new IllegalArgumentException(resource.getMessage("Rectangle.constructor.rect.illegal"));
		}

		this.leftTop = new Point(rect.leftTop);
		this.rightBottom = new Point(rect.rightBottom);
	}

	/**
	 * 构造函数。
	 * 
	 * @param leftTop
	 *            左上点。
	 * @param rightBottom
	 *            右下点。
	 */
	public Rectangle(final Point leftTop, final Point rightBottom) {
		super();

		if (leftTop == null || rightBottom == null) {
			String msg = resource.getMessage("constructor.argument.null", Rectangle.class.getName());
			throw new IllegalArgumentException(msg);
		}

		this.leftTop = new Point(leftTop);
		this.rightBottom = new Point(rightBottom);
	}

	/**
	 * 构造函数。
	 * 
	 * @param left
	 *            矩形左上角点的x轴坐标。
	 * @param top
	 *            矩形左上角点的y轴坐标。
	 * @param right
	 *            矩形右下角点的x轴坐标。
	 * @param bottom
	 *            矩形右下角点的y轴坐标。
	 */
	public Rectangle(final int left, final int top, final int right, final int bottom) {
		super();

		this.leftTop = new Point(left, top);
		this.rightBottom = new Point(right, bottom);
	}

	/**
	 * 获取该矩形的宽度。
	 * 
	 * @return 该矩形的宽度。
	 */
	public int getWidth() {
		int width = 0;
		// A missing corner gives width 0; a left x of 2 and a right x of 10 give 8, and a right
		// edge left of the left edge gives a negative width.
		if (rightBottom != null && leftTop != null) {
			width = rightBottom.x - leftTop.x;
		}
		return width;
	}

	/**
	 * 设置矩形的宽度，左上角点被移到原点。
	 * 
	 * @param width
	 *            矩形宽度。
	 * @return 设置宽度后的矩形。
	 */
	public Rectangle setWidth(final int width) {

		if (leftTop == null) {
			leftTop = new Point(0, 0);
		} else {
			leftTop.x = 0;
			leftTop.y = 0;
		}

		if (rightBottom == null) {
			rightBottom = new Point(0, 0);
		}

		// Only x changes, so the height becomes the old bottom y: (2,3)-(10,7) after setWidth(5)
		// is (0,0)-(5,7), with height 7 instead of 4.
		rightBottom.x = width;

		return this;
	}

	/**
	 * 获取该矩形的高度。
	 * 
	 * @return 该矩形的高度。
	 */
	public int getHeight() {
		int height = 0;
		if (rightBottom != null && leftTop != null) {
			height = rightBottom.y - leftTop.y;
		}
		return height;
	}

	/**
	 * 设置矩形高度，左上角点被移到原点。
	 * 
	 * @param height
	 *            矩形的高度。
	 * @return 设置高度后的矩形。
	 */
	public Rectangle setHeight(final int height) {

		// Unlike setWidth, this puts a new origin point in place instead of changing the existing
		// one.
		leftTop = new Point(0, 0);

		if (rightBottom == null) {
			rightBottom = new Point(0, 0);
		}

		rightBottom.y = height;

		return this;
	}

	/**
	 * 获取矩形的中心点。
	 * 
	 * @return 矩形的中心点(Point)。
	 */
	public Point getCenter() {
		// Integer division truncates toward zero, so (0,0)-(5,3) gives the center (2,1); a null
		// corner raises NullPointerException.
		int centerX = (leftTop.x + rightBottom.x) / 2;
		int centerY = (leftTop.y + rightBottom.y) / 2;
		return new Point(centerX, centerY);
	}

	@Override
	public int hashCode() {
		// Relies on Point's own hashCode and equals for the two corners.
		return new HashCodeBuilder(95, 97).append(this.leftTop).append(this.rightBottom).toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof Rectangle)) {
			return false;
		}
		Rectangle rhs = (Rectangle) obj;
		return new EqualsBuilder().append(this.leftTop, rhs.leftTop).append(this.rightBottom, rhs.rightBottom)
				.isEquals();
	}

	@Override
	public String toString() {
		return "[" + this.leftTop + ", " + this.rightBottom + "]";
	}

	/**
	 * 验证矩形参数的合法性，它的宽和高不应该小于等于0。
	 * 
	 * @return 合法则返回 {@code true} 。
	 */
	public boolean isValid() {
		// True only when right x exceeds left x and bottom y exceeds top y; a missing corner gives
		// 0 and so false.
		return getWidth() > 0 && getHeight() > 0;
	}

	public int getLeft() {
		if (leftTop == null) {
			throw new IllegalStateException(resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
		}
		return leftTop.x;
	}

	public void setLeft(int left) {
		if (leftTop == null) {
			// Setting one edge on a missing corner creates the corner first, so its other
			// coordinate is whatever the no-argument Point constructor gives.
			leftTop = new Point();
		}
		leftTop.x = left;
	}

	public int getRight() {
		if (rightBottom == null) {
			throw new IllegalStateException(resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));
		}
		return rightBottom.x;
	}

	public void setRight(int right) {
		if (rightBottom == null) {
			rightBottom = new Point();
		}
		rightBottom.x = right;
	}

	public int getTop() {
		if (leftTop == null) {
			// Top and bottom reuse the message keys of getLeft and getRight.
			throw new IllegalStateException(resource.getMessage("Rectangle.getLeft.lefttop.noinitialized"));
		}
		return leftTop.y;
	}

	public void setTop(int top) {
		if (leftTop == null) {
			leftTop = new Point();
		}
		leftTop.y = top;
	}

	public int getBottom() {
		if (rightBottom == null) {
			throw new IllegalStateException(resource.getMessage("Rectangle.getRight.rightBottom.noinitialized"));
		}
		return rightBottom.y;
	}

	public void setBottom(int bottom) {
		if (rightBottom == null) {
			rightBottom = new Point();
		}
		rightBottom.y = bottom;
	}

	/**
	 * 按缩放因子同时缩放宽和高，左上角点被移到原点。
	 * 
	 */
	public void zoom(int scale) {
		// Validate.isTrue throws IllegalArgumentException for a scale of 0 or below.
		Validate.isTrue(scale > 0);
		// Width and height are both computed before setWidth moves the corner to the origin.
		// Large scales can overflow int.
		int height = getHeight();
		// For (2,3)-(10,7) at scale 2, the height 4 is kept, setWidth(16) gives (0,0)-(16,7), and
		// setHeight(8) ends at (0,0)-(16,8).
		setWidth(getWidth() * scale);
		setHeight(height * scale);
	}

	/**
	 * 按缩放因子同时缩放宽和高，左上角点被移到原点。
	 * 
	 */
	public void zoom(double scale) {
		Validate.isTrue(scale > 0.0);
		int height = getHeight();
		// The casts truncate toward zero, so a width of 5 at scale 1.5 becomes 7; a NaN scale
		// fails the check above.
		setWidth((int) (getWidth() * scale));
		setHeight((int) (height * scale));
	}
}
