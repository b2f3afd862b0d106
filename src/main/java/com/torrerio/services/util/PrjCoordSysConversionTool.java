/*
 * Converts between the service's PrjCoordSys model, GeoTools CoordinateReferenceSystem objects,
 * WKT text and EPSG codes, all through static methods. Incoming codes, URNs and WKT are decoded by
 * GeoTools and then passed to crsToPrjCoordSys. That method builds the CoordSys, Datum, Spheroid,
 * PrimeMeridian, Projection and PrjParameter parts with a family of to* helpers. The reverse path,
 * toWKT, assembles WKT by hand from the same parts. When no code is stored,
 * getEpsgCode(PrjCoordSys) sends that WKT back through GeoTools to look one up. Shared static
 * state is a lazily created EPSG datum factory, used only for TOWGS84 parameters, and a small
 * synchronized queue that caches looked-up codes by object hash.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Unit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.geotools.factory.FactoryNotFoundException;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.factory.PropertyAuthorityFactory;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.util.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.referencing.datum.GeodeticDatum;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * PrjCoordSys与WKT互转，PrjCoordSys与EPSG互转，PrjCoordSys与Geotools的CoordinateReferenceSystem，以及EPSG与Geotools的CoordinateReferenceSystem相互转换工具类
 * 
 */
public final class PrjCoordSysConversionTool {

    private static final String BRACKET_CLOSE = "]";
    private static final String COMMA = ",";
    private static final String QUOTE = "\"";
    
    /**
     * Capacity of epsgCache; the ArrayBlockingQueue is created with it, so the cache holds at most
     * 100 entries.
     */
    private static final int EPSG_CACHE_SIZE = 100;

    /**
     * One cached lookup result: the hashCode of the PrjCoordSys that was converted and the EPSG
     * code found for it, which is -1000 when the lookup failed.
     */
    private static class EpsgCache {
        public int prjHashCode;
        public int epsgCode;
        
        public EpsgCache(int prjHashCode, int epsgCode) {
            this.prjHashCode = prjHashCode;
            this.epsgCode = epsgCode;
        }
    }
    
    // CRS wkt 中 AUTHORITY 的名字
    private static final String EPSG_AUTHORITY = "EPSG";
    /**
     * Tolerance used by isEqual; values closer than one millionth count as equal, so a scale
     * factor of 0.9999995 passes as 1.
     */
    private static final double EPSILON = 0.000001;
    // EPSG namespace pattern
    private static final Pattern EPSG_PATTERN = Pattern.compile("urn:ogc:def:crs:EPSG:.*:(\\w*)", Pattern.CASE_INSENSITIVE);
    /**
     * Case-sensitive, whole-string match on the short form: "EPSG:4326" gives 4326, while
     * "epsg:4326" or "EPSG:4326 " does not match.
     */
    private static final Pattern EPSG_PATTERN2 = Pattern.compile("EPSG:([0-9]+)");

    /**
     * Matches URNs in the OGC namespace whose last segment is exactly 84, e.g.
     * "urn:ogc:def:crs:OGC:2:84"; "urn:ogc:def:crs:OGC:1.3:CRS84" ends in ":CRS84" and does not
     * match.
     */
    private static final Pattern CRS84pattern = Pattern.compile(
            "urn:ogc:def:crs:OGC:.*:84", Pattern.CASE_INSENSITIVE);
    
    /**
     * Supplies the localized debug messages logged when fromEpsgCode or decode cannot resolve a
     * code.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    
    // 言语管理器
    private static IMessageConveyor icc = new MessageConveyor(Locale.getDefault());
    // 语言地域化的Logger工厂
    private static LocLoggerFactory llf = new LocLoggerFactory(icc);
    // 日志记录器
    private static LocLogger logger = llf.getLocLogger(CoordinateConversionTool.class);

    // 首次调用时才初始化的基准面工厂代理
    private static DatumAuthorityFactory datumAuthorityFactory = (DatumAuthorityFactory) Proxy
            .newProxyInstance(Thread.currentThread().getContextClassLoader(),
                    new Class<?>[] { DatumAuthorityFactory.class },
                    new InitDatumFactoryProxyHandler());

    /**
     * Backs the datumAuthorityFactory proxy: the first call through it looks up the EPSG datum
     * factory, and every call is then forwarded reflectively to that factory. The lookup is
     * attempted only once. If it fails, that call and every later one through the proxy return
     * null instead of a result, which datumTowgs84Wkt treats as no TOWGS84 available.
     */
    private static class InitDatumFactoryProxyHandler implements InvocationHandler {

        /**
         * volatile so the unsynchronized null check on the fast path sees a factory that another
         * thread published inside the lock.
         */
        private volatile DatumAuthorityFactory datumFactory = null;
        /**
         * Set before the lookup runs, so a failed lookup is never attempted again; only read and
         * written while holding lock.
         */
        private boolean initialized = false;
        private Object lock = new Object();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Double-checked locking: only threads that still see no factory take the lock, and
            // the second check stops a thread that waited on the lock from looking up again.
            if (null == datumFactory) {
                synchronized (lock) {
                    if (null == datumFactory) {
                        // Reached only after an earlier lookup failed; null is returned for
                        // whatever interface method was called.
                        if (initialized) {
                            return null;
                        }
                        initialized = true;
                        try {
                            datumFactory = ReferencingFactoryFinder.getDatumAuthorityFactory(EPSG_AUTHORITY, null);
                        } catch(FactoryNotFoundException e) {
                            // A second lookup with the same arguments; only when it also throws is
                            // the failure logged and null returned.
                            try {
                                datumFactory = ReferencingFactoryFinder.getDatumAuthorityFactory(EPSG_AUTHORITY, null);
                            } catch (FactoryNotFoundException fe) {
                                logger.warn(fe.getMessage());
                                logger.debug("ReferencingFactoryFinder.getDatumAuthorityFactory exception",
                                        fe);
                                return null;
                            }
                        }
                        // Replaces the static proxy with the real factory, so later readers of
                        // datumAuthorityFactory bypass this handler. Callers already holding the
                        // proxy still arrive here and take the fast path.
                        datumAuthorityFactory = datumFactory;
                    }
                }
            }
            // Reflective call onto the real factory; checked exceptions such as FactoryException
            // come back wrapped in InvocationTargetException, so the cause is rethrown as its
            // declared type.
            try {
                return method.invoke(datumFactory, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

    }

    /**
     * Shared across threads, so every read and write is done inside synchronized (epsgCache).
     * Entries are only added, in insertion order, up to the queue's capacity.
     */
    private static Queue<EpsgCache> epsgCache = new ArrayBlockingQueue<>(EPSG_CACHE_SIZE);

    private PrjCoordSysConversionTool() {
        // 工具类，不生成实例
    }

    /**
     * 取消Geotools输出的没必要的INFO
     */
    private static void suppressGeotoolsLogging() {
        // Raises the threshold of GeoTools' property authority logger to SEVERE. The setting stays
        // on that shared logger, so calling this again on each entry point has no further effect.
        PropertyAuthorityFactory.LOGGER.setLevel(Level.SEVERE);
    }

    /**
     * 得到默认的墨卡托投影坐标系对象
     * 
     * @return 默认的墨卡托投影坐标系
     */
    public static PrjCoordSys getWebMercator() {
        // Builds a fresh object on each call, so callers may modify the result. Only epsgCode 3857
        // identifies it. Every projection parameter is zero except scaleFactor 1, which is exactly
        // what hasDefaultParameters accepts.
        PrjCoordSys mercatorPrj = new PrjCoordSys();
        mercatorPrj.epsgCode = 3857;
        mercatorPrj.distanceUnit = Unit.METER;
        mercatorPrj.type = PrjCoordSysType.PCS_USER_DEFINED;
        mercatorPrj.name = "User Define";
        mercatorPrj.coordUnit = Unit.METER;
        mercatorPrj.projection = new Projection();
        mercatorPrj.projection.name = "SPHERE_MERCATOR";
        mercatorPrj.projection.type = ProjectionType.PRJ_SPHERE_MERCATOR;
        // Takes the coordSystem from a newly built WGS84 object, so the geographic part is not
        // shared with any other instance.
        mercatorPrj.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
        mercatorPrj.projectionParam = new PrjParameter();
        mercatorPrj.projectionParam.azimuth = 0;
        mercatorPrj.projectionParam.centralMeridian = 0;
        mercatorPrj.projectionParam.centralParallel = 0;
        mercatorPrj.projectionParam.falseEasting = 0;
        mercatorPrj.projectionParam.falseNorthing = 0;
        mercatorPrj.projectionParam.firstPointLongitude = 0;
        mercatorPrj.projectionParam.firstStandardParallel = 0;
        mercatorPrj.projectionParam.secondPointLongitude = 0;
        mercatorPrj.projectionParam.secondStandardParallel = 0;
        mercatorPrj.projectionParam.scaleFactor = 1;
        return mercatorPrj;
    }

    /**
     * 得到WGS84地理坐标系对象
     * 
     * @return WGS84地理坐标系
     */
    public static PrjCoordSys getWGS1984() {
        // Each call returns a new, fully populated object built without GeoTools, so
        // getPrjCoordSys(4326) never touches the EPSG database.
        PrjCoordSys wegPrj = new PrjCoordSys();
        wegPrj.name = "Longitude / Latitude Coordinate System---GCS_WGS_1984";
        wegPrj.epsgCode = 4326;
        wegPrj.distanceUnit = Unit.METER;
        wegPrj.coordUnit = Unit.DEGREE;
        wegPrj.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
        wegPrj.coordSystem = new CoordSys();
        wegPrj.coordSystem.name = "GCS_WGS_1984";
        wegPrj.coordSystem.unit = Unit.DEGREE;
        wegPrj.coordSystem.type = CoordSysType.GCS_WGS_1984;
        wegPrj.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        wegPrj.coordSystem.primeMeridian = new PrimeMeridian();
        wegPrj.coordSystem.primeMeridian.name = "Greenwich";
        wegPrj.coordSystem.primeMeridian.longitudeValue = 0;
        wegPrj.coordSystem.primeMeridian.type = PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;
        wegPrj.coordSystem.datum = new Datum();
        wegPrj.coordSystem.datum.name = "D_WGS_1984";
        wegPrj.coordSystem.datum.type = DatumType.DATUM_WGS_1984;
        wegPrj.coordSystem.datum.spheroid = new Spheroid();
        wegPrj.coordSystem.datum.spheroid.axis = 6378137;
        // Flattening is stored directly, not inverted: 1 / 298.257223563 ≈ 0.0033528106647, and
        // spheroidToWkt writes 1.0 / flatten back as the inverse flattening.
        wegPrj.coordSystem.datum.spheroid.flatten = 0.00335281066474748;
        wegPrj.coordSystem.datum.spheroid.name = "WGS_1984";
        wegPrj.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_WGS_1984;
        return wegPrj;
    }

    /**
     * 根据EPSG代码获取PrjCoordSys
     *
     * @param epsgCode
     * @return 坐标系对象，如果EPSG代码无效，返回一个projectionType属性为null的坐标系对象
     */
    public static PrjCoordSys getPrjCoordSys(int epsgCode) {
        suppressGeotoolsLogging();
        // 3857、102100、102113、900913 都按 Web Mercator 处理
        if (epsgCode == 4326) { // WGS84
            return PrjCoordSysConversionTool.getWGS1984();
        } else if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913) { // WebMercator
            return PrjCoordSysConversionTool.getWebMercator();
        } else { // 普通的EPSG
            // Every other code, including zero or negative ones, goes to fromEpsgCode, which
            // returns an object holding only the code when GeoTools cannot resolve it.
            return fromEpsgCode(epsgCode);
        }
    }

    /*
     * 将GeoTools Projection投影坐标换转换为internal的投影坐标。
     */
    private static Projection toProjection(org.opengis.referencing.operation.Projection projection) {
        // The name is the GeoTools operation method name. The type comes from the method's first
        // identifier, so a method without an EPSG or ESRI identifier gets -1 and maps to
        // PRJ_NONPROJECTION.
        Projection p = new Projection();
        p.name = projection.getMethod().getName().getCode();
        // 投影类型通过投影方法的EPSG代码确定。
        p.type = projectionTypeFromEpsg(epsgFromIdentifiers(projection.getMethod().getIdentifiers()));
        return p;
    }

    /**
     * Maps EPSG operation-method codes to projection types, and several codes share one type:
     * 9801, 9802 and 9803 all give PRJ_LAMBERT_CONFORMAL_CONIC. Any unlisted code, including the
     * -1 from epsgFromIdentifiers, stays PRJ_NONPROJECTION.
     */
    private static ProjectionType projectionTypeFromEpsg(int epsg) {
        ProjectionType type = ProjectionType.PRJ_NONPROJECTION;
        int egpsCode = epsg;
        switch (egpsCode) {
        case 9801:
        case 9802:
        case 9803:
            type = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
            break;
        case 9804:
        case 9805:
            type = ProjectionType.PRJ_MERCATOR;
            break;
        case 9806:
            type = ProjectionType.PRJ_CASSINI;
            break;
        case 9807:
        case 9808:
            type = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
            break;
        case 9809:
            type = ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
            break;
        case 9812:
        case 9815:
            type = ProjectionType.PRJ_OBLIQUE_MERCATOR;
            break;
        case 9818:
            type = ProjectionType.PRJ_POLYCONIC;
            break;
        case 9820:
            type = ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
            break;
        case 9823:
            type = ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
            break;
        case 1024:
            type = ProjectionType.PRJ_SPHERE_MERCATOR;
            break;
        default:
            break;
        }
        return type;
    }

    /**
     * Reverse of projectionTypeFromEpsg, picking one code per type, so a round trip is not always
     * exact. 9801 reads in as Lambert conformal conic and is written back as 9802, and
     * PRJ_GAUSS_KRUGER shares 9807 with transverse Mercator. Unmapped types give -1000, which
     * projectionToWkt leaves out.
     */
    private static int epsgFromProjectionType(ProjectionType pt) {
        switch (pt) {
        case PRJ_LAMBERT_CONFORMAL_CONIC:
            return 9802;
        case PRJ_MERCATOR:
            return 9805;
        case PRJ_CASSINI:
            return 9806;
        case PRJ_GAUSS_KRUGER:
        case PRJ_TRANSVERSE_MERCATOR:
            return 9807;
        case PRJ_EQUIDISTANT_CYLINDRICAL:
            return 9823;
        case PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA:
            return 9820;
        case PRJ_OBLIQUE_MERCATOR:
            return 9815;
        case PRJ_OBLIQUE_STEREOGRAPHIC:
            return 9809;
        case PRJ_POLYCONIC:
            return 9818;
        case PRJ_SPHERE_MERCATOR:
            return 1024;
        default:
            break;
        }
        return -1000;
    }

    /**
     * 返回指定地理坐标类型的EPSG代码
     * 
     * @param cst 地理坐标系类型
     * @return EPSG代码，如果类型无效，返回 -1000。
     */
    public static int getEpsgCode(CoordSysType cst) {
        // Type values are taken as EPSG codes, except in two bands. Values 37301–37399 cover the
        // three types mapped by hand below, and values 37001–37299 have no EPSG counterpart and
        // give -1000. Negative values also give -1000, and any other value is returned as is.
        int cste = cst.value();
        if (cste < 0) {
            return -1000;
        } else if (cste > 37300 && cste < 37400) {// SuperMap的部分地理坐标系代码与EPSG不一致，需要单独考虑。
            switch (cst) {
            case GCS_CHINA_2000:
                return 4490;
            case GCS_XIAN_1980:
                return 4610;
            case GCS_JAPAN_2000:
                return 4354;
            default:
                return -1000;
            }
        } else if (cste > 37000 && cste < 37300) {
            return -1000;
        } else {
            return cste;
        }
    }

    /**
     * 根据EPSG代码获取地理坐标系类型
     * 
     * @param epsgCode EPSG代码
     * @return 地理坐标系类型
     */
    public static CoordSysType getCoordSysType(int epsgCode) {
        // Inverse of the special cases in getEpsgCode(CoordSysType): the three EPSG codes whose
        // types carry different values are mapped by hand, and every other code is passed to
        // CoordSysType.valueOf.
        switch (epsgCode) {
        case 4354:
            return CoordSysType.GCS_JAPAN_2000;
        case 4610:
            return CoordSysType.GCS_XIAN_1980;
        case 4490:
            return CoordSysType.GCS_CHINA_2000;
        default:
            return CoordSysType.valueOf(epsgCode);
        }
    }

    /*
     * 将GeoTools的Projection投影参数换为internal的PrjParameter对象。
     * 
     * @param projection GeoTools的Projection
     * 
     * @param baseCRSUnit 坐标单位，用于转换东西偏距的单位。只对FALSE_EASTING，FALSE_NORTHING处理。
     */
    private static PrjParameter toPrjParameter(org.opengis.referencing.operation.Projection projection,
            Unit baseCRSUnit) {
        // Offsets and angles are read by OGC parameter name, and readParameter turns any missing
        // one into 0. A projection without scale_factor therefore ends up with scaleFactor 0, not
        // 1.
        PrjParameter p = new PrjParameter();
        if (projection != null) {
            ParameterValueGroup rpgv = projection.getParameterValues();
            p.centralMeridian = readParameter(rpgv, "central_meridian"); // 中央经线
            p.centralParallel = readParameter(rpgv, "latitude_of_origin"); // 中央纬线
            p.falseEasting = readParameter(rpgv, "false_easting"); // 东偏移量
            p.falseNorthing = readParameter(rpgv, "false_northing"); // 北偏移量
            p.scaleFactor = readParameter(rpgv, "scale_factor"); // 投影比例因子
            p.azimuth = readParameter(rpgv, "azimuth"); // 方向角(斜轴墨卡托投影(RSO))

            // 单位为英尺时，将东偏距、北偏距由米转换为美国测量英尺
            if (baseCRSUnit == Unit.FOOT) {
                // 3.2808333… converts metres to US survey feet (3937/1200), so a false easting of
                // 500000 becomes about 1640416.67. The caller must pass the projected CRS's own
                // axis unit, which crsToPrjCoordSys computes first for this reason.
                p.falseEasting *= 3.2808333333333333;
                p.falseNorthing *= 3.2808333333333333;
            }

            // readParameter already covers missing names; these try blocks also turn any other
            // exception raised while reading a standard parallel into 0, which toWKT later treats
            // as absent.
            try {
                p.firstStandardParallel = readParameter(rpgv, "standard_parallel_1"); // 第一标准纬线.
            } catch (Exception ex) {
                p.firstStandardParallel = 0;
            }
            try {
                p.secondStandardParallel = readParameter(rpgv, "standard_parallel_2"); // 第二标准纬线（兰伯特投影）
            } catch (Exception ex) {
                p.secondStandardParallel = 0;
            }
            // No GeoTools parameter is mapped to the two point longitudes, so they are always 0
            // here.
            p.firstPointLongitude = 0; // 第一点经度
            p.secondPointLongitude = 0; // 第二点经度
        } else {
            p = null;
        }
        return p;
    }

    /**
     * 把CoordinateReferenceSystem对象转换成PrjCoordSys对象。
     *
     * @param refSystem CoordinateReferenceSystem系统对象。
     * @return PrjCoordSys系统对象。
     */
    @SuppressWarnings("java:S3776")
    public static PrjCoordSys crsToPrjCoordSys(CoordinateReferenceSystem refSystem) {
        // Dispatch is by GeoTools implementation class. Geocentric and vertical systems return
        // null. Any CRS outside the four branches becomes PCS_NON_EARTH, with only name and
        // distanceUnit filled in.
        if (refSystem == null) {
            return null;
        }
        PrjCoordSys prjcs = new PrjCoordSys();
        prjcs.distanceUnit = Unit.METER;
        prjcs.name = refSystem.getName().getCode();
        if (refSystem instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS geCoorSys = (DefaultGeographicCRS) refSystem;
            prjcs.projection = null;
            prjcs.projectionParam = null;
            prjcs.coordSystem = new CoordSys(toCoordSys(geCoorSys));
            // The unit comes from the coordinate system's first axis, which for a geographic CRS
            // is normally degrees.
            prjcs.coordUnit = prjcs.coordSystem.unit;
            prjcs.epsgCode = epsgFromIdentifiers(refSystem.getIdentifiers());
            // The geographic type is chosen by the fixed value 1, whatever the EPSG code; the
            // projected branch below instead looks the type up by the code.
            prjcs.type = PrjCoordSysType.valueOf(1);
            prjcs.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        } else if (refSystem instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS projectionCoorSys = (DefaultProjectedCRS) refSystem;
            org.opengis.referencing.operation.Projection conv_from_base = projectionCoorSys.getConversionFromBase();

            // Computed before the parameters because toPrjParameter needs it to decide whether
            // false easting and northing are converted to feet.
            prjcs.coordUnit = parseUnit(projectionCoorSys.getCoordinateSystem().getAxis(0).getUnit().toString());
            prjcs.projection = new Projection(toProjection(conv_from_base));
            prjcs.projectionParam = new PrjParameter(toPrjParameter(conv_from_base, prjcs.coordUnit));
            prjcs.coordSystem = new CoordSys(toCoordSys(projectionCoorSys));
            // toCoordSys read the projected axis unit, e.g. metres. This overwrites it with the
            // base geographic CRS's axis unit, so the geographic part keeps its own angular unit.
            prjcs.coordSystem.unit = parseUnit(
                    projectionCoorSys.getBaseCRS().getCoordinateSystem().getAxis(0).getUnit().toString());
            int epsgCode = epsgFromIdentifiers(refSystem.getIdentifiers());
            prjcs.epsgCode = epsgCode;
            // The type depends on PrjCoordSysType having a member with this value. The code is -1
            // when the CRS has no EPSG or ESRI identifier.
            prjcs.type = PrjCoordSysType.valueOf(prjcs.epsgCode);
            prjcs.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;
        } else if (refSystem instanceof DefaultGeocentricCRS) { // 三维地心坐标系
            return null;
        } else if (refSystem instanceof DefaultVerticalCRS) { // 一维垂直坐标系
            return null;
        } else {
            prjcs.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        return prjcs;
    }

    /**
     * A missing parameter yields 0 instead of an exception; other exceptions from the group still
     * propagate to the caller.
     */
    private static double readParameter(ParameterValueGroup rpgv, String paramName) {
        try {
            return rpgv.parameter(paramName).doubleValue();
        } catch (ParameterNotFoundException ex) {
            return 0;
        }
    }

    /**
     * Shared by the geographic and projected branches. For a projected CRS the name and EPSG code
     * come from its base geographic CRS. Datum, prime meridian and unit are always read from the
     * CRS passed in.
     */
    private static CoordSys toCoordSys(AbstractSingleCRS singleCRS) {
        CoordSys cs = new CoordSys();
        cs.datum = new Datum(toDatum(singleCRS));

        if (singleCRS instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS g = (DefaultGeographicCRS) singleCRS;
            cs.name = g.getName().getCode();
        } else if (singleCRS instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS p = (DefaultProjectedCRS) singleCRS;
            cs.name = p.getBaseCRS().getName().getCode();
        } else {
            cs.name = singleCRS.getName().getCode();
        }

        cs.primeMeridian = new PrimeMeridian(toPrimeMeridian(singleCRS));
        cs.unit = parseUnit(singleCRS.getCoordinateSystem().getAxis(0).getUnit().toString());

        // Starts at -1000, so a CRS without a usable identifier reaches getCoordSysType as -1000
        // and falls through to CoordSysType.valueOf.
        int epsg = -1000;
        if (singleCRS instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS pcs = (DefaultProjectedCRS) singleCRS;
            epsg = epsgFromIdentifiers(pcs.getBaseCRS().getIdentifiers());
        } else if (singleCRS instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS dgc = (DefaultGeographicCRS) singleCRS;
            // Asks specifically for the identifier under the EPSG citation, not just the first
            // identifier as epsgFromIdentifiers does; without one, epsg stays -1000.
            ReferenceIdentifier referenceIdentifier = dgc.getIdentifier(Citations.EPSG);
            if (referenceIdentifier != null) {
                epsg = Integer.parseInt(referenceIdentifier.getCode());
            }
        }
        cs.type = getCoordSysType(epsg);
        return cs;
    }

    /**
     * Matches the unit's string form after trimming and lower-casing, so "M" and " m " both give
     * METER. Any unrecognised text, for example "km", falls back to DEGREE.
     */
    private static Unit parseUnit(String unitString) {
        String standString = unitString.trim().toLowerCase();
        if (standString.equals("m")) {
            return Unit.METER;
        } else if (standString.equals("°")) {
            return Unit.DEGREE;
        } else if (standString.equals("foot_survey_us")) {
            return Unit.FOOT;
        } else if (standString.equals("inch")) {
            return Unit.INCH;
        } else {
            // 缺省
            return Unit.DEGREE;
        }
    }

    private static PrimeMeridian toPrimeMeridian(AbstractSingleCRS singleCRS) {
        // Casts without checking; both callers are reached only from the geographic and projected
        // branches of crsToPrjCoordSys.
        GeodeticDatum datum = (GeodeticDatum) singleCRS.getDatum();
        PrimeMeridian pm = new PrimeMeridian();
        pm.name = datum.getPrimeMeridian().getName().getCode();
        // The meridian's longitude from Greenwich as GeoTools reports it. The type comes from its
        // first identifier, or -1 without one.
        pm.longitudeValue = datum.getPrimeMeridian().getGreenwichLongitude();
        pm.type = PrimeMeridianType.valueOf(epsgFromIdentifiers(datum.getPrimeMeridian().getIdentifiers()));
        return pm;
    }

    private static Datum toDatum(AbstractSingleCRS asc) {
        GeodeticDatum gd = (GeodeticDatum) asc.getDatum();
        Datum datum = new Datum();
        // Datum and spheroid types each come from the first identifier of their GeoTools object,
        // and are -1 when that identifier is neither EPSG nor ESRI.
        datum.type = DatumType.valueOf(epsgFromIdentifiers(gd.getIdentifiers()));
        datum.name = gd.getName().getCode();
        Spheroid spheroid = new Spheroid();
        spheroid.axis = gd.getEllipsoid().getSemiMajorAxis();
        NumberFormat nf = DecimalFormat.getInstance();
        ((DecimalFormat) nf).applyPattern("0.0000000000");
        // Inverts GeoTools' inverse flattening: 298.257223563 gives 0.0033528106647, the value
        // getWGS1984 stores.
        spheroid.flatten = 1.0 / gd.getEllipsoid().getInverseFlattening();
        spheroid.name = gd.getEllipsoid().getName().getCode();
        spheroid.type = SpheroidType.valueOf(epsgFromIdentifiers(gd.getEllipsoid().getIdentifiers()));
        datum.spheroid = spheroid;
        return datum;
    }

    /**
     * Only the first identifier is inspected, and only when its code space is EPSG or ESRI
     * (trimmed, any case); an ESRI code is returned in the same way as an EPSG one. Empty sets and
     * other code spaces give -1, and a non-numeric code throws NumberFormatException.
     */
    private static int epsgFromIdentifiers(Set<ReferenceIdentifier> ids) {
        if (ids.iterator().hasNext()) {
            ReferenceIdentifier ri = ids.iterator().next();
            String code = ri.getCode();
            String codeSpace = ri.getCodeSpace();
            if (codeSpace.trim().equalsIgnoreCase("epsg")) { // EPSG的，直接返回EPSG代码
                return Integer.parseInt(code);
            }
            if (codeSpace.trim().equalsIgnoreCase("esri")) {
                return Integer.parseInt(code);
            }
        }
        return -1;
    }

    /*
     * 通过EPSG代码，来构造 PrjCoordSys 。如果成功，则 PrjCoordSys 中会填充好对应的
     * 属性信息，包括EPSG代码，地理坐标系或者投影坐标系；
     * 如果不成功，则返回只设置了EPSG代码的对象
     */
    private static PrjCoordSys fromEpsgCode(int epsgCode) {
        CoordinateReferenceSystem crs = null;
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.epsgCode = epsgCode;
        
        // 无效EPSG代码，不处理
        if (epsgCode <= 0) {
            return prjCoordSys;
        }
        try {
            // The true flag forces longitude-first axis order, so geographic codes come back
            // east/north whatever GeoTools' default order is.
            crs = CRS.decode(PrjCoordSysConversionTool.EPSG_AUTHORITY + ":" + Integer.toString(epsgCode), true);
        } catch (NoSuchAuthorityCodeException e) {
            // Both failure kinds are only logged at debug level. They return the object holding
            // just the code, with projection left null, which is how an unresolved code shows to
            // callers.
            String msg = Tool.getExceptionMsg(
                    resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg",
                            String.valueOf(epsgCode)), e);
            logger.debug(msg);
            return prjCoordSys;
        } catch (FactoryException e) {
            String msg = Tool.getExceptionMsg(
                    resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg",
                            String.valueOf(epsgCode)), e);
            logger.debug(msg);
            return prjCoordSys;
        }
        return crsToPrjCoordSys(crs);
    }

    /*
     * 根据CRS名字构造PrjCoordSys对象。
     * 
     * @param crs WMS、WFS的requestURL中包含的crs参数。即：EPSG坐标系代码。
     * 
     * @return PrjCoordSys 对象。
     * 如果不成功，则返回 null。
     */
    public static PrjCoordSys decode(String crs) {
        CoordinateReferenceSystem ref = null;
        try {
            // Three CRS84 spellings are rewritten to EPSG:4326 before decoding. Unlike
            // fromEpsgCode, this call does not pass the longitude-first flag.
            ref = CRS.decode(crs.equalsIgnoreCase("urn:ogc:def:crs:OGC:1.3:CRS84")
                    || crs.equalsIgnoreCase("CRS:84")
                    || crs.equalsIgnoreCase("urn:ogc:def:crs:OGC:2:84") ? "EPSG:4326"
                    : crs);
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs",
                    crs));
            return null;
        } catch (FactoryException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs",
                    crs));
            return null;
        }
        // A geocentric or vertical CRS that decodes successfully still ends as null, through
        // crsToPrjCoordSys.
        return crsToPrjCoordSys(ref);
    }

    /*
     * 根据CRS的WKT字符串构造PrjCoordSys对象。
     * 
     * @param wkt wkt 字符串。
     * 
     * @return PrjCoordSys 对象
     * 如果不成功，则返回 null。
     * 
     */
    public static PrjCoordSys parseWKT(String wkt) {
        try {
            suppressGeotoolsLogging();
            // Any FactoryException, including one for an unsupported projection, leads to a debug
            // log and null.
            return crsToPrjCoordSys(CRS.parseWKT(wkt));
        } catch (FactoryException ex) {
            // 不支持的投影。
            logger.debug("Can not parse wkt:" + wkt);
        }
        return null;
    }

    /*
     * 根据 PrjCoordSys 对象构造其WKT字符串。
     * 
     * @param prjcs 坐标系统对象
     * 
     * @return WKT字符串。
     */
    public static String toWKT(PrjCoordSys prjcs) {
        // Output has the shape
        // PROJCS["name",GEOGCS[...],PROJECTION["..."],PARAMETER["False_Easting",500000.0],...,UNIT["METER",1.0],AUTHORITY["EPSG","32650"]].
        // Units are written with the Java enum name, and azimuth and the point longitudes are
        // never emitted.
        StringBuffer wktStr = new StringBuffer();
        if (prjcs.coordSystem == null || PrjCoordSysType.PCS_NON_EARTH.equals(prjcs.type)) { // 非地理坐标系，返回类型。
            return "PCS_NON_EARTH";
        }
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjcs.type)) {
            // A geographic system is written as a bare GEOGCS tagged with the object's own EPSG
            // code.
            return coordSysToWkt(prjcs.coordSystem, prjcs.epsgCode);
        }
        // The nested GEOGCS is tagged with the code derived from the coordinate-system type.
        // prjcs.epsgCode belongs to the projected system and is written at the end.
        int epsg = getEpsgCode(prjcs.coordSystem.type); // 地理坐标系的EPSG代码。
        String underclyingGeoCoordSysWKT = coordSysToWkt(prjcs.coordSystem, epsg);
        String prjName = prjcs.name;
        if (prjName == null || prjName.trim().length() == 0) {
            prjName = "User Define";
        }
        wktStr.append("PROJCS[").append(QUOTE).append(prjName).append(QUOTE);
        if (underclyingGeoCoordSysWKT != null && underclyingGeoCoordSysWKT.length() != 0) {
            wktStr.append(COMMA).append(underclyingGeoCoordSysWKT);
        }

        String projWkt = projectionToWkt(prjcs.projection);
        if (projWkt != null && projWkt.length() != 0) {
            wktStr.append(COMMA).append(projWkt);
        }

        if (prjcs.projectionParam != null) {
            PrjParameter param = prjcs.projectionParam;
            wktStr.append(COMMA).append(
                    parameterWkt("False_Easting",
                            String.valueOf(param.falseEasting)));
            wktStr.append(COMMA).append(
                    parameterWkt("False_Northing",
                            String.valueOf(param.falseNorthing)));
            wktStr.append(COMMA).append(
                    parameterWkt("Central_Meridian",
                            String.valueOf(param.centralMeridian)));
            wktStr.append(COMMA).append(
                    parameterWkt("Latitude_Of_Origin",
                            String.valueOf(param.centralParallel)));
            // A standard parallel equal to 0 within 1e-7 is left out, matching toPrjParameter's
            // use of 0 for a missing value.
            if (Math.abs(param.firstStandardParallel - 0) > 0.0000001) {
                wktStr.append(COMMA).append(
                        parameterWkt("Standard_Parallel_1",
                                String.valueOf(param.firstStandardParallel)));
            }
            if (Math.abs(param.secondStandardParallel - 0) > 0.0000001) {
                wktStr.append(COMMA).append(
                        parameterWkt("Standard_Parallel_2",
                                String.valueOf(param.secondStandardParallel)));
            }
            wktStr.append(COMMA).append(
                    parameterWkt("Scale_Factor",
                            String.valueOf(param.scaleFactor)));
        }
        // For a null coordUnit, unitToMeters gives 0 and unitWkt returns null, so no UNIT element
        // is written.
        String unitWkt = unitWkt(prjcs.coordUnit, unitToMeters(prjcs.coordUnit)); // 坐标系单位
        if (unitWkt != null && unitWkt.length() != 0) {
            wktStr.append(COMMA).append(unitWkt);
        }
        // Codes of 0 or below, including -1 and -1000, leave out the AUTHORITY element.
        if (prjcs.epsgCode > 0) {
            String epsgWkt = authorityWkt(EPSG_AUTHORITY, String.valueOf(prjcs.epsgCode));
            wktStr.append(COMMA).append(epsgWkt);
        }
        wktStr.append(BRACKET_CLOSE);
        return wktStr.toString();
    }

    /**
     * Elements are appended in the order DATUM, PRIMEM, UNIT, AUTHORITY, and any part that is null
     * is skipped without a placeholder.
     */
    private static String coordSysToWkt(CoordSys coordSys, int epsg) {
        if (coordSys != null) {
            StringBuffer wktStr = new StringBuffer();
            wktStr.append("GEOGCS[").append(QUOTE).append(coordSys.name).append(QUOTE);

            String datumString = datumToWkt(coordSys.datum);
            if (datumString != null && datumString.length() != 0) {
                wktStr.append(COMMA).append(datumString);
            }

            String primeMeridanString = primeMeridianToWkt(coordSys.primeMeridian);
            if (primeMeridanString != null && primeMeridanString.length() != 0) {
                wktStr.append(COMMA).append(primeMeridanString);
            }

            // For angular units the value written is radians per unit, e.g. DEGREE gives
            // 0.017453292519943295.
            String unitWkt = unitWkt(coordSys.unit, unitToMeters(coordSys.unit));
            if (unitWkt != null && unitWkt.length() != 0) {
                wktStr.append(COMMA).append(unitWkt);
            }

            if (epsg > 0) {
                String epsgStr = authorityWkt(EPSG_AUTHORITY, String.valueOf(epsg));
                wktStr.append(COMMA).append(epsgStr);
            }
            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }

    private static String datumToWkt(Datum datum) {
        if (datum != null) {
            StringBuffer wktStr = new StringBuffer();
            wktStr.append("DATUM[").append(QUOTE).append(datum.name).append(QUOTE);
            String spheroidStr = spheroidToWkt(datum.spheroid);
            if (spheroidStr != null && spheroidStr.length() != 0) {
                wktStr.append(COMMA).append(spheroidStr);
            }

            // Datum type values are used as EPSG datum codes only in the range 1–9999; other
            // values get neither TOWGS84 nor AUTHORITY.
            int epsg = datum.type.value();
            if (epsg > 0 && epsg < 10000) {
                // 七参数
                String toWgs = datumTowgs84Wkt(epsg);
                if (toWgs != null) {
                    wktStr.append(COMMA).append(toWgs);
                }
                // EPSG号码
                wktStr.append(COMMA).append(epsgAuthorityWkt(epsg));
            }

            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }

    /**
     * Fetches the EPSG datum through the shared factory and copies its TOWGS84 clause verbatim
     * from GeoTools' WKT. Any lookup failure yields null, so the datum is written without shift
     * parameters.
     */
    private static String datumTowgs84Wkt(int epsg) {
        if (epsg <= 0) {
            return null;
        }
        org.opengis.referencing.datum.Datum datum = null;
        try {
            // Goes through the lazy proxy. If factory lookup failed, this returns null and no
            // TOWGS84 is written.
            datum = datumAuthorityFactory.createDatum(String.format("EPSG:%d", epsg));
        } catch (NoSuchAuthorityCodeException ex) {
            return null;
        } catch (FactoryException ex) {
            return null;
        }
        if (datum == null) {
            return null;
        }
        String datumWkt = datum.toWKT();
        // Upper-casing makes the search case-insensitive; the returned clause is upper case as
        // well, which leaves its numbers unchanged.
        datumWkt = datumWkt.toUpperCase();
        int offset = datumWkt.indexOf("TOWGS84");
        // 当offset小于零的时候，表示此基准面下没有TOWGS84转换参数。
        if (offset < 0) {
            return null;
        } else {
            // Cuts from TOWGS84 through its first ']' inclusive: from "...TOWGS84[0, 0, 0],
            // AUTHORITY..." the result is "TOWGS84[0, 0, 0]".
            int length = datumWkt.indexOf(']', offset) + 1;
            return datumWkt.substring(offset, length);
        }
    }

    private static String spheroidToWkt(Spheroid spheroid) {
        if (spheroid != null) {
            StringBuffer wktStr = new StringBuffer();
            wktStr.append("SPHEROID[").append(QUOTE).append(spheroid.name).append(QUOTE);
            // Writes the semi-major axis, then the inverse flattening; a flatten of
            // 0.00335281066474748 becomes roughly 298.257223563.
            wktStr.append(COMMA).append(spheroid.axis);
            wktStr.append(COMMA).append(1.0 / spheroid.flatten);
            int epsg = spheroid.type.value();
            if (epsg > 0 && epsg < 10000) {
                wktStr.append(COMMA).append(epsgAuthorityWkt(epsg));
            }
            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }

    private static String primeMeridianToWkt(PrimeMeridian primeMeridian) {
        if (primeMeridian != null) {
            StringBuffer wktStr = new StringBuffer();
            wktStr.append("PRIMEM[").append(QUOTE).append(primeMeridian.name).append(QUOTE);
            wktStr.append(COMMA).append(primeMeridian.longitudeValue);
            int epsg = primeMeridian.type.value();
            // Unlike datum and spheroid, any positive prime-meridian type value gets an AUTHORITY,
            // with no upper bound.
            if (epsg > 0) {
                wktStr.append(COMMA).append(epsgAuthorityWkt(epsg));
            }
            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }

    /**
     * The value is inserted as given, without quotes, so callers pass the number already turned
     * into text.
     */
    private static String parameterWkt(String paraName, String value) {
        StringBuffer wktStr = new StringBuffer();
        wktStr.append("PARAMETER[").append(QUOTE).append(paraName).append(QUOTE);
        wktStr.append(COMMA).append(value);
        wktStr.append(BRACKET_CLOSE);
        return wktStr.toString();
    }

    private static String authorityWkt(String authorityName, String code) {
        StringBuffer wktStr = new StringBuffer();
        wktStr.append("AUTHORITY[").append(QUOTE).append(authorityName).append(QUOTE);
        wktStr.append(COMMA).append(QUOTE).append(code).append(QUOTE);
        wktStr.append(BRACKET_CLOSE);
        return wktStr.toString();
    }

    /**
     * Gives the WKT UNIT factor: metres per unit for lengths and radians per unit for angles, e.g.
     * MINUTE is π/10800. A null unit gives 0, and unlisted units give 1.
     */
    private static double unitToMeters(Unit unit) {
        double lengthPerUnit = 0;
        if (unit != null) {
            switch (unit) {
            case METER:
                lengthPerUnit = 1;
                break;
            case MILIMETER:
                lengthPerUnit = 0.001;
                break;
            case CENTIMETER:
                lengthPerUnit = 0.01;
                break;
            case DECIMETER:
                lengthPerUnit = 0.1;
                break;
            case KILOMETER:
                lengthPerUnit = 1000;
                break;
            case INCH:
                lengthPerUnit = 0.0254;
                break;
            case FOOT:
                lengthPerUnit = 0.3048;
                break;
            case YARD:
                lengthPerUnit = 0.9144;
                break;
            case MILE:
                lengthPerUnit = 1609.344;
                break;
            case RADIAN:
                lengthPerUnit = 1;
                break;
            case DEGREE:
                lengthPerUnit = 0.017453292519943295;
                break;
            case MINUTE:
                lengthPerUnit = 0.0002908882086657216;
                break;
            case SECOND:
                lengthPerUnit = 0.000004848136811095360;
                break;
            default:
                lengthPerUnit = 1;
                break;
            }
        }
        return lengthPerUnit;
    }

    private static String unitWkt(Unit unit, double lengthPerUnit) {
        if (unit != null) {
            StringBuffer wktStr = new StringBuffer();
            // Writes the enum constant's name, e.g. "METER" or "DEGREE".
            wktStr.append("UNIT[").append(QUOTE).append(unit.name()).append(QUOTE);
            wktStr.append(COMMA).append(lengthPerUnit);
            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }

    private static String epsgAuthorityWkt(int epsg) {
        return authorityWkt(EPSG_AUTHORITY, String.valueOf(epsg));
    }

    private static String projectionToWkt(Projection projection) {
        if (projection != null) {
            StringBuffer wktStr = new StringBuffer();
            wktStr.append("PROJECTION[").append(QUOTE);
            // 球面墨卡托投影使用通用的投影名称。
            if (ProjectionType.PRJ_SPHERE_MERCATOR.equals(projection.type)) {
                wktStr.append("Popular Visualisation Pseudo Mercator");
            } else {
                wktStr.append(projection.name);
            }
            wktStr.append(QUOTE);
            // The method code comes from epsgFromProjectionType; for PRJ_SPHERE_MERCATOR it is
            // 1024, which projectionTypeFromEpsg maps back to the same type.
            int epsg = epsgFromProjectionType(projection.type);
            if (epsg > 0) {
                wktStr.append(COMMA).append(epsgAuthorityWkt(epsg));
            }
            wktStr.append(BRACKET_CLOSE);
            return wktStr.toString();
        }
        return null;
    }
    
    /**
     * Get PrjCoordSys EPSG code
     * @param prj PrjCoordSys
     */
    public static int getEpsgCode(PrjCoordSys prj) {
        suppressGeotoolsLogging();
        
        if (prj == null) {
            return -1000;
        }
        // Resolution order: a stored positive code wins. Then a missing coordinate system or a
        // non-earth type gives -1000. After that come an unprojected geographic code, the Web
        // Mercator shortcut and the cache, and last a full WKT round trip through GeoTools.
        if (prj.epsgCode > 0){
            return prj.epsgCode;
        }
        if (prj.coordSystem == null || prj.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return -1000;
        }
        //投影类型为无投影时，直接使用地理坐标系代码
        if (prj.projection != null && prj.projection.type.equals(ProjectionType.PRJ_NONPROJECTION)) {
            // Applies only when a projection object is present with PRJ_NONPROJECTION and the
            // coordinate-system type value lies in 4001–4999; otherwise the checks continue. A
            // null projection does not take this branch.
            if(prj.coordSystem.type.value() >= 4001 && prj.coordSystem.type.value() <= 4999) {
                return prj.coordSystem.type.value();
            }
        }
        //判断是不是wgs84 sphere_mercator,避免生成wkt再次parse的时候错误
        if (isWgs84SphereMercator(prj)) {
        	return 3857;
        }
        
        // The cache key is prj.hashCode(), so distinct objects with equal hash codes share one
        // entry.
        int prjHashCode = prj.hashCode();
        Integer hashedEpsg = findCachedEpsg(prjHashCode);
        if (hashedEpsg != null) {
            return hashedEpsg;
        }
        
        int epsg = -1000;
        String wkt = toWKT(prj);

        try {
            CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
            if (crs != null) {
                // The true flag makes lookupEpsgCode scan the whole EPSG database for a match.
                // When nothing matches it yields null, and unboxing that into epsg throws
                // NullPointerException, which the catch turns into -1000.
                epsg = CRS.lookupEpsgCode(crs, true);
            }
        } catch (FactoryException | NullPointerException | NumberFormatException ex) {
            // 忽略，返回 -1000
        }
        // Failures are cached as -1000 too, so a later call with the same hash returns -1000
        // without repeating the lookup.
        cacheEpsg(prjHashCode, epsg);
        return epsg;
    }

    /**
     * Get PrjCoordSys EPSG code
     * @param crsName PrjCoordSys crsName
     */
    public static int getEpsgCode(String crsName) {
        // CRS:84表示WGS84，例如geojson crs参数
        if (isCRS84(crsName)) {
            return 4326;
        }
        // EPSG_PATTERN ignores case, and its greedy middle lets the group take the last
        // colon-separated segment. "urn:ogc:def:crs:EPSG:9.2:32650" gives 32650, and
        // "urn:ogc:def:crs:EPSG::4326" gives 4326. An empty last segment still matches, and
        // parseInt then throws NumberFormatException.
        Matcher m = EPSG_PATTERN.matcher(crsName);
        if (m.matches()) {
            return Integer.parseInt(m.group(1));
        }
        // Text matching neither form, such as "epsg:4326" in lower case, yields -1000.
        Matcher m2 = EPSG_PATTERN2.matcher(crsName);
        if (m2.matches()) {
            return Integer.parseInt(m2.group(1));
        }
        return -1000;
    }
    
    /**
     * 判断是否是crs84（WGS84）
     * @param crsName crsName
     * @return boolean
     */
    public static boolean isCRS84(String crsName) {
        // CRS:84表示WGS84，例如geojson crs参数
        if (crsName.equalsIgnoreCase("crs:84")) {
            return true;
        }
        // Only URN spellings ending in ":84" get here as true; "CRS84" forms are recognised only
        // by decode.
        Matcher m = CRS84pattern.matcher(crsName);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * True only for the EPSG URN form, in any case; the short "EPSG:4326" form returns false.
     */
    public static boolean isEPSGNameSpace(String crs) {
        Matcher m = EPSG_PATTERN.matcher(crs);
        if (m.matches()) {
            return true;
        }
        return false;
    }
    
    /**
     * Blank or null input, codes that fail to decode and any order other than NORTH_EAST all give
     * EAST_NORTH. Decoding uses GeoTools' default axis handling, without the longitude-first flag
     * that fromEpsgCode passes.
     */
    public static AxisOrder getAxisOrder(String crs) {
        if (StringUtils.isBlank(crs)) {
            return AxisOrder.EAST_NORTH;
        }
        try {
            CoordinateReferenceSystem crsObj = CRS.decode(crs);
            if (CRS.getAxisOrder(crsObj).equals(CRS.AxisOrder.NORTH_EAST)) {
                return AxisOrder.NORTH_EAST;
            }
        } catch (NoSuchAuthorityCodeException e) {
            return AxisOrder.EAST_NORTH;
        } catch (FactoryException e) {
            return AxisOrder.EAST_NORTH;
        }
        return AxisOrder.EAST_NORTH;
    }

    /**
     * Linear scan in insertion order over at most EPSG_CACHE_SIZE entries, where the first entry
     * with the hash wins. A miss returns null, not -1000, so that a cached -1000 can be told apart
     * from a miss.
     */
    private static Integer findCachedEpsg(int prjHashCode) {
        synchronized (epsgCache) {
            for (EpsgCache item : epsgCache) {
                if (item.prjHashCode == prjHashCode) {
                    return item.epsgCode;
                }
            }
            return null;
        }
    }
    
    /**
     * Once the queue holds EPSG_CACHE_SIZE entries, offer returns false and the new pair is only
     * logged at debug level, not stored.
     */
    private static void cacheEpsg(int prjHashCode, int epsgCode) {
        synchronized (epsgCache) {
            while (epsgCache.size() > EPSG_CACHE_SIZE) {
                epsgCache.peek();
            }
            if(!epsgCache.offer(new EpsgCache(prjHashCode, epsgCode))){
                logger.debug("缓存EPSG失败！");
            }
        }
    }
    
    /**
     * Recognises a Web Mercator definition that has no stored code: a WGS84 geographic system, a
     * PRJ_SPHERE_MERCATOR projection and default parameters. A null projectionParam returns false
     * before hasDefaultParameters would read its fields.
     */
    private static boolean isWgs84SphereMercator(PrjCoordSys prj) {
        // coordSystem is non-null here because getEpsgCode has already returned -1000 for a null
        // coordSystem.
        if (!prj.coordSystem.type.equals(CoordSysType.GCS_WGS_1984)){
            return false;
        }
        if (prj.projectionParam == null) {
            return false;
        }
        if (prj.projection == null || (!prj.projection.type.equals(ProjectionType.PRJ_SPHERE_MERCATOR))) {
            return false;
        }
        if (!hasDefaultParameters(prj)) {
            return false;
        }
        return true;
    }
    
    /**
     * All ten parameters must match their neutral values within EPSILON: zero everywhere except
     * scaleFactor, which must be 1. getWebMercator's parameters pass.
     */
    private static boolean hasDefaultParameters(PrjCoordSys prj) {
        if (!isEqual(prj.projectionParam.falseEasting, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.falseNorthing, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.centralMeridian, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.centralParallel, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.firstStandardParallel, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.secondStandardParallel, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.scaleFactor, 1)) {
            return false;
        }  
        if (!isEqual(prj.projectionParam.azimuth, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.firstPointLongitude, 0)) {
            return false;
        }
        if (!isEqual(prj.projectionParam.secondPointLongitude, 0)) {
            return false;
        }
        return true;
    }

    /**
     * The tolerance is absolute, not relative, so the same 1e-6 applies to metres and degrees
     * alike.
     */
    private static boolean isEqual(double value1, double value2) {
        return (Math.abs(value1 - value2) < EPSILON);
    }

    /**
     * 是不是地理坐标系
     *
     * @param prj 坐标系对象
     * @return 无投影、有地理坐标系且不是非地球坐标系时返回 true
     */
    public static boolean isGCS(PrjCoordSys prj) {
        // True for the geographic result of crsToPrjCoordSys, which sets projection to null; a
        // projected system or a PCS_NON_EARTH object gives false.
        return prj.projection == null && prj.coordSystem != null && !prj.type.equals(PrjCoordSysType.PCS_NON_EARTH);
    }
}
