/*
 * Holds one measurement's area, distance and output unit. Both numbers start at -1 and the unit at
 * null, so an unfilled result differs from a real zero measurement. The copy constructor rejects
 * null and copies all three fields, and equals and hashCode cover those same fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * <p>
 * Title: MeasureResult
 * </p>
 * 
 * <p>
 * Description:量算结果
 * </p>
 *
 */
public class MeasureResult implements Serializable {

    private static final long serialVersionUID = -1926870633096996539L;

    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();
    
    /**
     * 面积量测结果
     */
    public double area;
    
    /**
     * 距离量算结果
     */
    public double distance;

    /**
     * 
     * 量算结果的输出单位
     */
    public Unit unit;

    /**
     * 
     * <p>
     * Title: MeasureResult
     * </p>
     * 
     * <p>
     * Description:量算结果
     * </p>
     *
     */
    public MeasureResult() {
        this.area = -1;
        this.distance = -1;
    }

    /**
     * <p>
     * Title: MeasureResult
     * </p>
     * 
     * <p>
     * Description: MeasureResult类
     * </p>
     * 
     * @param measureResult
     *            MeasureResult 定参类
     */

    public MeasureResult(MeasureResult measureResult) {
        if (measureResult == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null",
                            MeasureResult.class.getName()));
        }
        this.area = measureResult.area;
        this.distance = measureResult.distance;
        // The unit reference is copied as is, not rebuilt.
        this.unit = measureResult.unit;
    }

    
    @Override
    public int hashCode() {
        // 67 and 69 are odd, as HashCodeBuilder requires. Doubles are hashed from their bit
        // patterns, so 0.0 and -0.0 hash differently, matching equals below.
        HashCodeBuilder builder = new HashCodeBuilder(67, 69).append(this.distance).append(
                this.area);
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
        if (!(obj instanceof MeasureResult)) {
            return false;
        }

        MeasureResult measureResult = (MeasureResult) obj;

        // EqualsBuilder compares doubles bit for bit. A NaN area therefore equals another NaN
        // area, which plain == would not allow.
        boolean isEquals = new EqualsBuilder().append(this.distance,
                measureResult.distance).append(this.area,
                        measureResult.area).append(this.unit,
                                measureResult.unit).isEquals();
        return isEquals;
    }

}
