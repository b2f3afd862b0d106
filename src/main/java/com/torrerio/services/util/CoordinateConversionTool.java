/*
 * Reprojects rectangles between coordinate systems using Apache SIS. toCRS maps each PrjCoordSys
 * to an SIS reference system, by EPSG code or else by its WKT, and forces east-then-north axis
 * order. With that order, axis 0 is always x and axis 1 is always y. convert then transforms the
 * whole envelope and returns its bounding box as a Rectangle2D.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.sis.geometry.Envelopes;
import org.apache.sis.geometry.GeneralEnvelope;
import org.apache.sis.referencing.CommonCRS;
import org.apache.sis.referencing.crs.AbstractCRS;
import org.apache.sis.referencing.cs.AxesConvention;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.TransformException;
import org.opengis.util.FactoryException;

/**
 * 坐标转换：把一个范围从一个坐标系变换到另一个坐标系（由 Apache SIS 完成投影计算）。
 * 坐标一律按 (x=经度/东, y=纬度/北) 的顺序。
 */
public final class CoordinateConversionTool {

    private static final int WEB_MERCATOR = 3857;

    private CoordinateConversionTool() {
    }

    /**
     * 把范围 bounds 从 source 坐标系变换到 target 坐标系，结果为包含变换后各边的最小外接矩形。
     * 两个坐标系相同、或任一为 null 时返回 bounds 的拷贝。
     *
     * @throws IllegalArgumentException 坐标系无法识别或无法变换时
     */
    public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys source, PrjCoordSys target) {
        if (bounds == null) {
            return null;
        }
        // Relies on PrjCoordSys.equals to detect identical systems; a copy is returned so callers
        // may change the result freely.
        if (source == null || target == null || source.equals(target)) {
            return new Rectangle2D(bounds);
        }
        CoordinateReferenceSystem sourceCRS = toCRS(source);
        CoordinateReferenceSystem targetCRS = toCRS(target);
        try {
            // No area of interest is passed, so SIS chooses the operation without regard to where
            // the rectangle lies.
            CoordinateOperation operation = org.apache.sis.referencing.CRS.findOperation(sourceCRS, targetCRS, null);
            GeneralEnvelope envelope = new GeneralEnvelope(sourceCRS);
            // Valid because toCRS puts x first and y second.
            envelope.setRange(0, bounds.getLeft(), bounds.getRight());
            envelope.setRange(1, bounds.getBottom(), bounds.getTop());
            // Envelopes.transform bounds the transformed shape, which can be larger than the image
            // of the four corners alone.
            Envelope result = Envelopes.transform(operation, envelope);
            return new Rectangle2D(result.getMinimum(0), result.getMinimum(1), result.getMaximum(0),
                    result.getMaximum(1));
        } catch (FactoryException | TransformException e) {
            throw new IllegalArgumentException("Cannot convert " + bounds + ": " + e.getMessage(), e);
        }
    }

    /**
     * PrjCoordSys 对应的坐标系（经度在前）：按 EPSG 代码取得，没有代码时解析其 WKT。
     */
    private static CoordinateReferenceSystem toCRS(PrjCoordSys prj) {
        CoordinateReferenceSystem crs;
        int epsg = PrjCoordSysConversionTool.getEpsgCode(prj);
        try {
            // Returns directly because this system already has longitude first.
            if (epsg == 4326) {
                return CommonCRS.WGS84.normalizedGeographic();
            } else if (epsg == WEB_MERCATOR || epsg == 102100 || epsg == 102113 || epsg == 900913) {
                crs = org.apache.sis.referencing.CRS.forCode("EPSG:" + WEB_MERCATOR);
            } else if (epsg > 0) {
                crs = org.apache.sis.referencing.CRS.forCode("EPSG:" + epsg);
            } else {
                crs = org.apache.sis.referencing.CRS.fromWKT(PrjCoordSysConversionTool.toWKT(prj));
            }
        } catch (FactoryException e) {
            throw new IllegalArgumentException("Unsupported coordinate system: " + prj.name + " (" + epsg + ")", e);
        }
        // Reorders axes to east then north, so a system defined with latitude first still takes x
        // as longitude.
        return AbstractCRS.castOrCopy(crs).forConvention(AxesConvention.RIGHT_HANDED);
    }
}
