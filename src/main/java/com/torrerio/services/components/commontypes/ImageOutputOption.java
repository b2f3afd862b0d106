/*
 * Holds the settings for image output: background and foreground colors, transparency, format and
 * PDF options. The no-arg and format constructors set a white background, foreColor left null and
 * a new PDFOption. The copy constructor builds new Color and PDFOption objects. equals and
 * hashCode use all five fields, and toString lists them by reflection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 图片输出时的选项类。 该类定义了输出图片时，需要的一些参数信息。如图片格式，背景色，前景色，及所依赖的关于<code>PDF</code>输出的选项。
 * 
 */

public class ImageOutputOption implements Serializable {

    private static final long serialVersionUID = -4932978795022167519L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 拷贝构造函数，返回一个新的 ImageOutputOption 对象。
     * 
     * @param option ImageOutputOption 对象。
     */
    public ImageOutputOption(ImageOutputOption option) {
        // A null source is rejected. Null colors and a null pdfOption in the source stay null in
        // the copy.
        if (option == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ImageOutputOption.class.getName()));
        }
        if (option.backColor != null) {
            this.backColor = new Color(option.backColor);
        }
        if (option.foreColor != null) {
            this.foreColor = new Color(option.foreColor);
        }
        // transparent and format are assigned directly, and only the colors and PDF options get
        // new instances.
        this.transparent = option.transparent;
        this.format = option.format;

        if (option.pdfOption != null) {
            this.pdfOption = new PDFOption(option.pdfOption);
        }
    }

    /**
     * 不带参数的构造函数，返回一个新的 ImageOutputOption 对象。
     */
    public ImageOutputOption() {
        // White background, a null foreground, transparent false and the DEFAULT format.
        this.backColor = new Color(255, 255, 255);
        this.format = OutputFormat.DEFAULT;
        this.pdfOption = new PDFOption();
    }

    /**
     * 带 OutputFormat 对象的构造函数，返回一个新的 ImageOutputOption 对象。
     * 
     * @param format OutPutFormat 对象，指定图像的输出格式。
     */
    public ImageOutputOption(OutputFormat format) {
        // format may be null here; hashCode then leaves it out.
        this.format = format;
        this.backColor = new Color(255, 255, 255);
        this.pdfOption = new PDFOption();
    }

    /**
     * 图像的背景色。
     */
    public Color backColor;

    /**
     * 图像的前景色。
     */
    public Color foreColor;

    /**
     * 是否透明。
     */
    public boolean transparent;

    /**
     * 图像输出格式。
     */
    public OutputFormat format;

    /**
     * PDF 格式选项。
     */
    public PDFOption pdfOption;

    /**
     * 获取本对象的哈希值。
     * 
     * @return 返回本对象的哈希值。
     */
    @Override
    public int hashCode() {
        // The format is hashed through name() rather than the enum's identity-based hashCode, so
        // the hash is the same across JVM runs.
        HashCodeBuilder builder = new HashCodeBuilder(27, 29).append(this.backColor).append(this.foreColor).append(this.transparent)
                        .append(this.pdfOption);
        if (format != null) {
            builder.append(this.format.name());
        }
        return builder.toHashCode();
    }

    /**
     * 返回是否等于另一个给定的对象。
     * 
     * @param obj 另一个给定的对象。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageOutputOption)) {
            return false;
        }

        ImageOutputOption rhs = (ImageOutputOption)obj;
        EqualsBuilder builder = new EqualsBuilder().append(this.backColor, rhs.backColor).append(this.foreColor, rhs.foreColor)
                        .append(this.format, rhs.format).append(this.transparent, rhs.transparent)
                        .append(this.pdfOption, rhs.pdfOption);
        return builder.isEquals();
    }

    @Override
    public String toString() {
        // reflectionToString prints every field with a short class-name prefix.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
