/*
 * Groups the switches and spacing values that decide which point, text and thematic features may
 * overlap when a map is drawn. The default constructor allows point and text overlap, forbids both
 * thematic overlaps and sets zero spacing. The copy constructor rejects null and copies all eight
 * fields, and equals and hashCode compare those same eight fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * <p>
 * Title: OverlapDisplayedOptions
 * </p>
 * 
 * <p>
 * Description: 具体的重叠显示参数
 * </p>
 *
 */
public class OverlapDisplayedOptions implements Serializable {

    private static final long serialVersionUID = 1064405765514276073L;
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    /**
     * 是否允许绘制要素重叠（针对点对象）
     */
    public boolean allowPointOverlap;
    /**
     * 是否允许点与文本重叠显示（针对点对象）
     */
    public boolean allowPointWithTextDisplay;
    /**
     * 是否允许文本与点要素重叠显示（针对文本对象）
     */
    public boolean allowTextAndPointOverlap;
    /**
     * 是否允许文本重叠显示
     */
    public boolean allowTextOverlap;
    /**
     * 是否允许统计专题图中的等级符号要素重叠（针对统计专题图图层）
     */
    public boolean allowThemeGraduatedSymbolOverlap;
    /**
     * 是否允许统计专题图中的统计图要素重叠（针对统计专题图图层）
     */
    public boolean allowThemeGraphOverlap;
    /**
     * 水平方向重叠空间距离(针对点对象)
     */
    public double horizontalOverlappedSpaceSize;
    /**
     * 垂直方向重叠空间距离(针对点对象)
     */
    public double verticalOverlappedSpaceSize;

    /**
     * <p>
     * Title: OverlapDisplayedOptions
     * </p>
     * 
     * <p>
     * Description: 地图的重叠显示扩展参数
     * </p>
     *
     */
    public OverlapDisplayedOptions() {
        // Point and text overlap start allowed while both thematic overlaps start forbidden, so a
        // fresh instance treats the two groups differently.
        this.allowPointOverlap = true;
        this.allowPointWithTextDisplay = true;
        this.allowTextAndPointOverlap = true;
        this.allowTextOverlap = true;
        this.allowThemeGraduatedSymbolOverlap = false;
        this.allowThemeGraphOverlap = false;
        this.horizontalOverlappedSpaceSize = 0;
        this.verticalOverlappedSpaceSize = 0;
    }

    /**
     * <p>
     * Title: OverlapDisplayedOptions
     * </p>
     * 
     * <p>
     * Description: 地图的重叠显示扩展参数
     * </p>
     * 
     * @param mapParameterEx
     *            要复制的 OverlapDisplayedOptions 对象
     */

    public OverlapDisplayedOptions(OverlapDisplayedOptions mapParameterEx) {
        // A null source is rejected with a localized message from the shared resource rather than
        // producing a default object.
        if (mapParameterEx == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null",
                            OverlapDisplayedOptions.class.getName()));
        }
        // Every field is a primitive, so plain assignment gives a copy that shares no state with
        // the source.
        this.allowPointOverlap = mapParameterEx.allowPointOverlap;
        this.allowPointWithTextDisplay = mapParameterEx.allowPointWithTextDisplay;
        this.allowTextAndPointOverlap = mapParameterEx.allowTextAndPointOverlap;
        this.allowTextOverlap = mapParameterEx.allowTextOverlap;
        this.allowThemeGraduatedSymbolOverlap = mapParameterEx.allowThemeGraduatedSymbolOverlap;
        this.allowThemeGraphOverlap = mapParameterEx.allowThemeGraphOverlap;
        this.horizontalOverlappedSpaceSize = mapParameterEx.horizontalOverlappedSpaceSize;
        this.verticalOverlappedSpaceSize = mapParameterEx.verticalOverlappedSpaceSize;
    }

    @Override
    public int hashCode() {
        // 41 and 67 are odd, as HashCodeBuilder requires. The two spacing doubles enter by bit
        // pattern, consistent with how EqualsBuilder compares them below.
        HashCodeBuilder builder = new HashCodeBuilder(41, 67);
        builder.append(this.allowPointOverlap)
                .append(this.allowPointWithTextDisplay)
                .append(this.allowTextAndPointOverlap)
                .append(this.allowTextOverlap)
                .append(this.allowThemeGraduatedSymbolOverlap)
                .append(this.allowThemeGraphOverlap)
                .append(this.horizontalOverlappedSpaceSize)
                .append(this.verticalOverlappedSpaceSize);

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OverlapDisplayedOptions)) {
            return false;
        }

        OverlapDisplayedOptions uoverlapDisplay = (OverlapDisplayedOptions) obj;

        EqualsBuilder builder = new EqualsBuilder();

        // Fields are compared in the same order hashCode appends them, and once one differs the
        // remaining appends are skipped. Spacing values are compared bitwise, so 0.0 and -0.0 are
        // unequal even though == would call them equal.
        boolean isEquals = builder
                .append(this.allowPointOverlap,
                        uoverlapDisplay.allowPointOverlap)
                .append(this.allowPointWithTextDisplay,
                        uoverlapDisplay.allowPointWithTextDisplay)
                .append(this.allowTextAndPointOverlap,
                        uoverlapDisplay.allowTextAndPointOverlap)
                .append(this.allowTextOverlap, uoverlapDisplay.allowTextOverlap)
                .append(this.allowThemeGraduatedSymbolOverlap,
                        uoverlapDisplay.allowThemeGraduatedSymbolOverlap)
                .append(this.allowThemeGraphOverlap,
                        uoverlapDisplay.allowThemeGraphOverlap)
                .append(this.horizontalOverlappedSpaceSize,
                        uoverlapDisplay.horizontalOverlappedSpaceSize)
                .append(this.verticalOverlappedSpaceSize,
                        uoverlapDisplay.verticalOverlappedSpaceSize).isEquals();
        return isEquals;
    }

}
