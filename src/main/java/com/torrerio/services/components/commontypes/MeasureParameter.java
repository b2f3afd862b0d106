/*
 * Carries the output unit and projection for a measurement request, defaulting to meters and no
 * projection. The copy constructor rejects null and copies both fields, and equals and hashCode
 * compare those same two fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * <p>
 * Title: MeasureParameter
 * </p>
 * 
 * <p>
 * Description:量算定参
 * </p>
 *
 */
public class MeasureParameter implements Serializable {


    private static final long serialVersionUID = -2330354891902910610L;

    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();

    /**
     * 量算结果输出单位
     */
    public Unit unit;

    /**
     * 地图投影坐标定参<br/>
     * 地图数据所支持的坐标系
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 
     * <p>
     * Title: MeasureParameter
     * </p>
     * 
     * <p>
     * Description:量算定参
     * </p>
     *
     */
    public MeasureParameter() {
        this.unit = Unit.METER;
    }

    /**
     * <p>
     * Title: MeasureParameter
     * </p>
     * 
     * <p>
     * Description: MeasureParameter类
     * </p>
     * 
     * @param measureParameter
     *            MeasureParameter 定参类
     */

    public MeasureParameter(MeasureParameter measureParameter) {
        if (measureParameter == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null",
                            MeasureParameter.class.getName()));
        }
        // prjCoordSys is shared by reference rather than rebuilt, so changes to it through either
        // object show in both.
        this.prjCoordSys = measureParameter.prjCoordSys;
        this.unit = measureParameter.unit;
    }

    @Override
    public int hashCode() {
        // 63 and 65 are odd, as HashCodeBuilder requires. The unit enters by name() so the hash
        // depends on the constant's name rather than object identity, and a null unit adds
        // nothing.
        HashCodeBuilder builder = new HashCodeBuilder(63, 65).append(prjCoordSys);
        if (this.unit != null) {
            builder.append(this.unit.name());
        }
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
        if (!(obj instanceof MeasureParameter)) {
            return false;
        }

        MeasureParameter mapParameter = (MeasureParameter) obj;

        // prjCoordSys is compared through its own equals, and null on both sides counts as equal.
        boolean isEquals = new EqualsBuilder().append(this.prjCoordSys,
                mapParameter.prjCoordSys).append(this.unit,
                        mapParameter.unit).isEquals();
        return isEquals;
    }
}
