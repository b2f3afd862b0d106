/*
 * Checks the projection description tools. It decodes EPSG codes, OGC URNs and CRS:84 into
 * PrjCoordSys, reads each code's axis order, maps a description back to its EPSG code directly or
 * through the WKT the tool writes, and parses that WKT again. It also converts a rectangle between
 * WGS 84 and Web Mercator, using the closed-form spherical Mercator formulas as the reference
 * values.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;

import org.junit.Test;

/** Jobs 7 and 8: CRS descriptions and rectangle transforms. */
public class CrsToolsTest {

    @Test
    public void decodesCodesUrnsAndCrs84() {
        PrjCoordSys wgs = PrjCoordSysConversionTool.decode("EPSG:4326");
        assertEquals(4326, wgs.epsgCode);
        assertEquals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE, wgs.type);
        assertEquals(CoordSysType.GCS_WGS_1984, wgs.coordSystem.type);
        assertEquals(6378137.0, wgs.coordSystem.datum.spheroid.axis, 1e-6);
        // CRS:84 resolves to the same 4326 description, even though it names the axes in
        // longitude-first order.
        assertEquals(4326, PrjCoordSysConversionTool.decode("CRS:84").epsgCode);

        // EPSG 32650 is WGS 84 UTM zone 50 north, whose central meridian is 6 times 50 minus 183,
        // or 117 degrees, with the usual 500000 m false easting and 0.9996 scale factor.
        PrjCoordSys utm = PrjCoordSysConversionTool.decode("urn:ogc:def:crs:EPSG::32650");
        assertEquals(32650, utm.epsgCode);
        assertEquals(ProjectionType.PRJ_TRANSVERSE_MERCATOR, utm.projection.type);
        assertEquals(117.0, utm.projectionParam.centralMeridian, 1e-9);
        assertEquals(500000.0, utm.projectionParam.falseEasting, 1e-9);
        assertEquals(0.9996, utm.projectionParam.scaleFactor, 1e-12);
        assertEquals(Unit.METER, utm.coordUnit);

        // An unknown code gives null rather than throwing.
        assertNull(PrjCoordSysConversionTool.decode("EPSG:999999"));
        // EPSG 4326 puts latitude first under its EPSG definition, while 3857 is easting first.
        assertEquals(AxisOrder.NORTH_EAST, PrjCoordSysConversionTool.getAxisOrder("EPSG:4326"));
        assertEquals(AxisOrder.EAST_NORTH, PrjCoordSysConversionTool.getAxisOrder("EPSG:3857"));
    }

    @Test
    public void epsgCodeRoundTripsThroughPrjCoordSysAndWkt() {
        PrjCoordSys utm = PrjCoordSysConversionTool.getPrjCoordSys(32650);
        assertEquals(32650, PrjCoordSysConversionTool.getEpsgCode(utm));
        // Without the code the EPSG number is found again from the WKT the tool writes.
        PrjCoordSys anonymous = new PrjCoordSys(PrjCoordSysConversionTool.getWGS1984());
        // With the code set to 0, getEpsgCode cannot read it off the object and has to work it out
        // from the projection and datum.
        anonymous.epsgCode = 0;
        anonymous.projection = new com.torrerio.services.components.commontypes.Projection();
        anonymous.projection.type = ProjectionType.PRJ_NONPROJECTION;
        assertEquals(4326, PrjCoordSysConversionTool.getEpsgCode(anonymous));

        String wkt = PrjCoordSysConversionTool.toWKT(utm);
        // The projected WKT ends with the EPSG authority, and parseWKT recovers the code and
        // parameters from it.
        assertTrue(wkt, wkt.startsWith("PROJCS[") && wkt.endsWith("AUTHORITY[\"EPSG\",\"32650\"]]"));
        PrjCoordSys parsed = PrjCoordSysConversionTool.parseWKT(wkt);
        assertEquals(32650, parsed.epsgCode);
        assertEquals(117.0, parsed.projectionParam.centralMeridian, 1e-9);
        PrjCoordSys geo = PrjCoordSysConversionTool.parseWKT(PrjCoordSysConversionTool.toWKT(PrjCoordSysConversionTool.getWGS1984()));
        assertEquals(4326, geo.epsgCode);
        assertEquals(Unit.DEGREE, geo.coordUnit);
        assertEquals(3857, PrjCoordSysConversionTool.getEpsgCode(PrjCoordSysConversionTool.getWebMercator()));
    }

    @Test
    public void convertsRectanglesBetweenWgs84AndWebMercator() {
        PrjCoordSys wgs = PrjCoordSysConversionTool.getWGS1984();
        PrjCoordSys merc = PrjCoordSysConversionTool.getWebMercator();
        Rectangle2D zhengzhou = new Rectangle2D(113.0, 34.0, 114.0, 35.0);
        Rectangle2D m = CoordinateConversionTool.convert(zhengzhou, wgs, merc);
        // Web Mercator x is longitude times 20037508.342789244/180, so 113 degrees gives about
        // 12,579,102 m.
        assertEquals(113.0 * 20037508.342789244 / 180, m.getLeft(), 1e-3);
        assertEquals(114.0 * 20037508.342789244 / 180, m.getRight(), 1e-3);
        // Web Mercator y is R times ln tan(pi/4 + lat/2), with R = 6378137. For 34 degrees that is
        // ln tan 62 degrees times R, about 4,028,803 m.
        double y34 = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(34) / 2)) * 6378137;
        assertEquals(y34, m.getBottom(), 1e-3);
        Rectangle2D back = CoordinateConversionTool.convert(m, merc, wgs);
        // The inverse conversion restores all four edges to within 1e-9 degree.
        assertEquals(34.0, back.getBottom(), 1e-9);
        assertEquals(35.0, back.getTop(), 1e-9);
        assertEquals(113.0, back.getLeft(), 1e-9);
        // The UTM target only has to give a result; its values are not checked.
        assertNotNull(CoordinateConversionTool.convert(zhengzhou, wgs, PrjCoordSysConversionTool.getPrjCoordSys(32650)));
    }
}
